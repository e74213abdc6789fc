/*
 * Dagger 1 members injector that fills the four @Inject fields of TruckManager. attach resolves
 * each dependency through the Linker by its type key, getDependencies reports them to the graph,
 * and injectMembers copies each binding's current value into the given instance. attach must run
 * before injectMembers, since the binding fields stay null until then.
 */
package com.tordevio.app.mytruck;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A public implementation of {@link dagger.MembersInjector} for com.tordevio.app.mytruck.TruckManager.
 */
public final class TruckManager$$InjectAdapter extends Binding<TruckManager> implements MembersInjector<TruckManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;

  public TruckManager$$InjectAdapter() {
    // The null provide key, the members/ key and NOT_SINGLETON make this an injection-only
    // binding: TruckManager objects are built by their own constructor and then passed in to be
    // filled.
    super(null, "members/com.tordevio.app.mytruck.TruckManager", NOT_SINGLETON, TruckManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", TruckManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", TruckManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", TruckManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TruckManager.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These go into the members-injection set rather than getBindings because they fill fields,
    // not constructor arguments.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(TruckManager object) {
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
  }

}
