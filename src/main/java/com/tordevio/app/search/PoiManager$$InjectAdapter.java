/*
 * Fills the four injected fields of an existing PoiManager from a Dagger object graph. attach
 * looks up one binding per field type by its key through the Linker, getDependencies reports those
 * bindings as members-injection dependencies, and injectMembers copies each binding's current
 * value into the matching field. attach must run before injectMembers, because the binding fields
 * stay null until then.
 */
package com.tordevio.app.search;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A {@code dagger.MembersInjector} implementation for {@link PoiManager} which does not inject constructors or superclass members.
 */
public final class PoiManager$$InjectAdapter extends Binding<PoiManager> implements MembersInjector<PoiManager>{

  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;

  public PoiManager$$InjectAdapter() {
    // A null provide key means this binding cannot create a PoiManager itself and only injects
    // members of one already built; false marks it as not a singleton.
    super(null, "members/com.tordevio.app.search.PoiManager", false, PoiManager.class);
  }

  @Override public void attach(Linker linker) {
    // Each key is the fully qualified type name, which must match the key under which the graph
    // provides that type.
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", PoiManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", PoiManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PoiManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", PoiManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
  }

  /**
   * Writes straight into PoiManager's protected fields, which is why both classes share a package.
   */
  @Override public void injectMembers(PoiManager object) {
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
  }

}
