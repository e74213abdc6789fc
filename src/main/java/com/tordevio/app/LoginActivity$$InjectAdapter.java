/*
 * Lets Dagger create and inject LoginActivity through one binding object. attach asks the linker
 * for the AuthManager, AppConfigManager and IConfig bindings, plus the members binding of
 * InjectingFragmentActivity. getDependencies reports all four as members-injection dependencies.
 * injectMembers copies each binding's value into the activity's fields and then runs the parent
 * class's injection, and get builds a fresh activity and injects it. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Injections
 * */
public final class LoginActivity$$InjectAdapter extends Binding<LoginActivity> implements Provider<LoginActivity>, MembersInjector<LoginActivity> {
  private Binding<AuthManager> mAuth;
  private Binding<AppConfigManager> mAppConfigManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingFragmentActivity> supertype;

  public LoginActivity$$InjectAdapter() {
    // The first key is the provided type, the second the members-injection key, and NOT_SINGLETON
    // makes every get() build a new activity.
    super("com.tordevio.app.LoginActivity", "members/com.tordevio.app.LoginActivity", NOT_SINGLETON, LoginActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mAuth = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", LoginActivity.class, getClass().getClassLoader());
    mAppConfigManager = (Binding<AppConfigManager>) linker.requestBinding("com.tordevio.sdk.auth.AppConfigManager", LoginActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoginActivity.class, getClass().getClassLoader());
    // The parent is requested by its members key, so its own injected fields are filled by its own
    // adapter.
    supertype = (Binding<InjectingFragmentActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragmentActivity", LoginActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(mAppConfigManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public LoginActivity get() {
    LoginActivity result = new LoginActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(LoginActivity object) {
    object.mAuth = mAuth.get();
    object.mAppConfigManager = mAppConfigManager.get();
    object.mConfig = mConfig.get();
    // The subclass fields are set before the parent's injection runs, so the parent binding only
    // touches the fields it declares.
    supertype.injectMembers(object);
  }

}
