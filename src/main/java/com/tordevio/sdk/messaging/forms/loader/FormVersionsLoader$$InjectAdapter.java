/*
 * Makes FormVersionsLoader injectable by a Dagger 1 object graph as a binding that only fills
 * fields. attach looks up bindings for the named DaoSession, IConfig and the AsyncTaskLoader
 * superclass through the Linker. getDependencies reports these, and injectMembers copies their
 * values into a loader instance. attach must run before injectMembers, because the three binding
 * fields stay null until then.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FormVersionsLoader$$InjectAdapter extends Binding<FormVersionsLoader>
 implements MembersInjector<FormVersionsLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public FormVersionsLoader$$InjectAdapter() {
    // The key starts with members/ and no provide key is given, so this binding only fills fields
    // of an object that already exists. NOT_SINGLETON means no instance is shared.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader", NOT_SINGLETON, FormVersionsLoader.class);
  }
  @Override public void attach(Linker linker) {
    // The key carries the Named qualifier, so it has to match @Named("messaging-session") on the
    // loader's mSession field.
    mSession = (Binding<DaoSession>)linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", FormVersionsLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", FormVersionsLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>)linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", FormVersionsLoader.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }
  @Override public void injectMembers(FormVersionsLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    // The loader's own fields are set first. The superclass binding then injects any members
    // declared higher in the hierarchy.
    supertype.injectMembers(object);
  }
}
