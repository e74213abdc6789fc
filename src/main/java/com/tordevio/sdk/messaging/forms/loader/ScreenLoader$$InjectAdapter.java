/*
 * Fills the injectable fields of an existing ScreenLoader through Dagger's runtime linking. attach
 * looks up bindings for the named DaoSession, the IConfig and the AsyncTaskLoader superclass,
 * getDependencies reports them to the graph, and injectMembers copies their values into the
 * loader. attach must run before injectMembers, because the three binding fields stay null until
 * it does.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ScreenLoader$$InjectAdapter extends Binding<ScreenLoader> implements MembersInjector<ScreenLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public ScreenLoader$$InjectAdapter() {
    // The null provide key makes this a members-only binding: it can fill a ScreenLoader but never
    // construct one, and false marks it as not a singleton.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.ScreenLoader", false, ScreenLoader.class);
  }

  @Override public void attach(Linker linker) {
    // The key carries the @Named qualifier, so it must match the messaging-session name on the
    // loader's field character for character.
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=" + "messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", ScreenLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ScreenLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", ScreenLoader.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(ScreenLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }
}
