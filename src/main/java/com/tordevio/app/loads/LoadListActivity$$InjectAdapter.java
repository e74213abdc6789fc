/*
 * Injects LoadListActivity's dependencies through Dagger's binding graph. attach asks the linker
 * for the four field bindings and for the members binding of InjectingActionBarDrawerActivity.
 * getDependencies reports all five as member-injection dependencies. injectMembers fills the
 * activity's own fields and then hands the object to the supertype binding, and get builds a new
 * activity before injecting it. attach must run before get or injectMembers, because every binding
 * field stays null until then.
 */
package com.tordevio.app.loads;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoadListActivity$$InjectAdapter extends Binding<LoadListActivity> implements Provider<LoadListActivity>, MembersInjector<LoadListActivity> {
  private Binding<AuthManager> mAuth;
  private Binding<Authentication> mAuthentication;
  private Binding<IConfig> mConfig;
  private Binding<LoadManager> mLoadManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public LoadListActivity$$InjectAdapter() {
    // The activity is registered under both its plain key and its members/ key, and the false flag
    // marks the binding as not a singleton, so each get returns a new activity.
    super("com.tordevio.app.loads.LoadListActivity", "members/com.tordevio.app.loads.LoadListActivity", false, LoadListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mAuth = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", LoadListActivity.class, getClass().getClassLoader());
    mAuthentication = (Binding<Authentication>) linker.requestBinding("com.tordevio.sdk.auth.Authentication", LoadListActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadListActivity.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadListActivity.class, getClass().getClassLoader());
    // The members/ key asks for the parent class's field injector rather than a provider, so
    // injectMembers can fill fields declared on InjectingActionBarDrawerActivity.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", LoadListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(mAuthentication);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadListActivity get() {
    LoadListActivity result = new LoadListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadListActivity object) {
    object.mAuth = mAuth.get();
    object.mAuthentication = mAuthentication.get();
    object.mConfig = mConfig.get();
    object.mLoadManager = mLoadManager.get();
    // The subclass's four fields are set first, and the parent class's injected fields are filled
    // afterwards on the same object.
    supertype.injectMembers(object);
  }

}
