/*
 * Injects the named-session DaoSession and the IConfig into a ConversationLoader's fields, then
 * runs the AsyncTaskLoader members binding on the same object. attach must run before
 * injectMembers, because the three binding fields it fills stay null until then. getDependencies
 * reports all three as members-injection dependencies.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** A {@code Binding<ConversationLoader>} implementation which satisfies Dagger's infrastructure requirements by injecting the
 * annotated fields: - {@link ConversationLoader#mSession} - {@link ConversationLoader#mConfig} */
public final class ConversationLoader$$InjectAdapter extends Binding<ConversationLoader> implements MembersInjector<ConversationLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public ConversationLoader$$InjectAdapter() {
    // With no provide key, this binding injects fields of an instance that already exists; it
    // never creates a ConversationLoader itself.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.ConversationLoader", false, ConversationLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", ConversationLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationLoader.class, getClass().getClassLoader());
    // Unlike the two field requests, this supertype request passes two extra boolean flags.
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", ConversationLoader.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ConversationLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    // The supertype binding runs last, after both fields of this class are set.
    supertype.injectMembers(object);
  }

}
