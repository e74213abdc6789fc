/*
 * Supplies and fills DashboardActivity instances for a Dagger object graph. The linker first calls
 * attach, which looks up one binding per injected field plus one for the superclass's members.
 * getDependencies then reports those bindings. get and injectMembers can run only after attach,
 * since both read the bindings it stored. get builds a new activity and hands it to injectMembers,
 * which assigns the five fields and then delegates to the superclass binding.
 */
package com.tordevio.app.dashboard;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DashboardActivity$$InjectAdapter
    extends Binding<DashboardActivity>
    implements Provider<DashboardActivity>, MembersInjector<DashboardActivity> {
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<AuthManager> mAuth;
  private Binding<LoadManager> mLoadManager;
  private Binding<RouteLogManager> mRouteLogManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public DashboardActivity$$InjectAdapter() {
    // Registers both the provision key and the members-injection key for the activity;
    // NOT_SINGLETON marks it as unscoped, and get builds a new instance on every call.
    super("com.tordevio.app.dashboard.DashboardActivity", "members/com.tordevio.app.dashboard.DashboardActivity", NOT_SINGLETON, DashboardActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", DashboardActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DashboardActivity.class, getClass().getClassLoader());
    mAuth = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", DashboardActivity.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", DashboardActivity.class, getClass().getClassLoader());
    mRouteLogManager = (Binding<RouteLogManager>) linker.requestBinding("com.tordevio.app.navigation.RouteLogManager", DashboardActivity.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only its field injection is reused, not
    // any way to construct it.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", DashboardActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into the get set, because the activity
    // is built with its no-argument constructor and needs only field injection.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mRouteLogManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DashboardActivity get() {
    DashboardActivity result = new DashboardActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DashboardActivity object) {
    // Each field is read from its binding's get, which needs attach to have run first; before that
    // the binding fields are still null.
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    object.mAuth = mAuth.get();
    object.mLoadManager = mLoadManager.get();
    object.mRouteLogManager = mRouteLogManager.get();
    // Runs after this class's fields are set, so superclass fields are filled last.
    supertype.injectMembers(object);
  }

}
