/*
 * Sets the named-session DaoSession and the IConfig on a ConversationsLoader, then applies the
 * AsyncTaskLoader members binding to the same instance. The Linker resolves the three bindings in
 * attach, which therefore has to come before injectMembers. getDependencies lists all three as
 * members-injection dependencies and leaves the get set empty.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/** A {@code Binding<ConversationsLoader>} implementation which satisfies Dagger's infrastructure requirements by injecting the
 * annotated fields: - {@link ConversationsLoader#mSession} - {@link ConversationsLoader#mConfig} */
public final class ConversationsLoader$$InjectAdapter extends Binding<ConversationsLoader> implements MembersInjector<ConversationsLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public ConversationsLoader$$InjectAdapter() {
    // The null provide key limits this binding to injecting fields; constructing the loader is
    // left to its own constructor.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.ConversationsLoader", false, ConversationsLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", ConversationsLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationsLoader.class, getClass().getClassLoader());
    // The supertype request alone passes two extra boolean flags.
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", ConversationsLoader.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ConversationsLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
