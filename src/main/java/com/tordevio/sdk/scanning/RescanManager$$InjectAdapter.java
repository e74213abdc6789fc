package com.tordevio.sdk.scanning;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A binding for {@code members/com.tordevio.sdk.scanning.RescanManager}.
 * Used internally for fields injection.
 */
public final class RescanManager$$InjectAdapter extends Binding<RescanManager> implements MembersInjector<RescanManager> {
  /**
   * Each binding is resolved by linking and then read in injectMembers to fill the matching field
   * of RescanManager.
   */
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;

  /**
   * Creates a new binding to {@code members/com.tordevio.sdk.scanning.RescanManager}, which has not yet been linked or injected.
   */
  public RescanManager$$InjectAdapter() {
    // Member-injection-only binding: it creates no instances and is not a singleton.
    super(null, "members/com.tordevio.sdk.scanning.RescanManager", NOT_SINGLETON, RescanManager.class);
  }

  /**
   * Links this binding for objects that are instances of {@code com.tordevio.sdk.scanning.RescanManager}'s injectable dependencies.
   */
  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified type names, which must match the types of the @Inject fields in
    // RescanManager.
    this.mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", RescanManager.class, getClass().getClassLoader());
    this.mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", RescanManager.class, getClass().getClassLoader());
    this.mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", RescanManager.class, getClass().getClassLoader());
    this.mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", RescanManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the member bindings of {@code com.tordevio.sdk.scanning.RescanManager} to {@code injectableMembers}.
   * Added dependencies should not be linked.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectableBindings, Set<Binding<?>> injectableMembers) {
    // Field dependencies are reported as member bindings because RescanManager is injected after
    // construction, not built by this binding.
    injectableMembers.add(this.mConfig);
    injectableMembers.add(this.mSessionManager);
    injectableMembers.add(this.mRequestQueue);
    injectableMembers.add(this.mEventBus);
  }

  /**
   * Copies the object's injectable dependencies onto its corresponding fields.
   */
  @Override
  public void injectMembers(RescanManager object) {
    // Called from the RescanManager constructor via inject(this), so every field is set before
    // reset() runs.
    object.mConfig = this.mConfig.get();
    object.mSessionManager = this.mSessionManager.get();
    object.mRequestQueue = this.mRequestQueue.get();
    object.mEventBus = this.mEventBus.get();
  }
}
