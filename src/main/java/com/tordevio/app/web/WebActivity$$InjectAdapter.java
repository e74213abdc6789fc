/*
 * Wires WebActivity into a Dagger object graph. attach asks the Linker for the config and
 * session-manager bindings and for the parent activity's members binding, and getDependencies
 * reports them. injectMembers then fills both fields and hands the object to that parent binding;
 * attach must run first.
 */
package com.tordevio.app.web;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WebActivity$$InjectAdapter extends Binding<WebActivity>
    implements Provider<WebActivity>, MembersInjector<WebActivity> {
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public WebActivity$$InjectAdapter() {
    // The first key provides instances and the second injects members; false means no singleton.
    super("com.tordevio.app.web.WebActivity", "members/com.tordevio.app.web.WebActivity",
        false, WebActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker
        .requestBinding("com.tordevio.sdk.util.IConfig", WebActivity.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker
        .requestBinding("com.tordevio.sdk.auth.SessionManager", WebActivity.class, getClass().getClassLoader());
    // false lets the parent class have no injectable members.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker
        .requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", WebActivity.class,
            getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three belong to member injection; get needs none because the constructor takes no
    // arguments.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public WebActivity get() {
    WebActivity result = new WebActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(WebActivity object) {
    object.mConfig = mConfig.get();
    object.mSessionManager = mSessionManager.get();
    // The parent activity's fields are filled after this class's own.
    supertype.injectMembers(object);
  }

}
