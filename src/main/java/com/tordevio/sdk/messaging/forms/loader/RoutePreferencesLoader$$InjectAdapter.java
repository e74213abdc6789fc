/*
 * Makes RoutePreferencesLoader injectable by a Dagger 1 object graph. attach obtains bindings for
 * the named DaoSession, IConfig and the AsyncTaskLoader superclass from the Linker.
 * getDependencies reports them, and injectMembers writes the two resolved values into the loader
 * before handing it to the superclass binding. The binding fields are null until attach has run.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class RoutePreferencesLoader$$InjectAdapter extends Binding<RoutePreferencesLoader>
 implements MembersInjector<RoutePreferencesLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public RoutePreferencesLoader$$InjectAdapter() {
    // The key uses the members/ prefix and no provide key, so the adapter injects fields into an
    // existing loader rather than creating one. NOT_SINGLETON keeps instances separate.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.RoutePreferencesLoader", NOT_SINGLETON, RoutePreferencesLoader.class);
  }
  @Override public void attach(Linker linker) {
    // The qualifier in this key must match @Named("messaging-session") on the loader's mSession
    // field.
    mSession = (Binding<DaoSession>)linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", RoutePreferencesLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", RoutePreferencesLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>)linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", RoutePreferencesLoader.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }
  @Override public void injectMembers(RoutePreferencesLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    // The superclass binding runs last, after mSession and mConfig are in place.
    supertype.injectMembers(object);
  }
}
