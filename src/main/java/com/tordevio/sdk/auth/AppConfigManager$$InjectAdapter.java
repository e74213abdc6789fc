package com.tordevio.sdk.auth;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding} for {@link AppConfigManager}
 */
public final class AppConfigManager$$InjectAdapter extends Binding<AppConfigManager>
    implements MembersInjector<AppConfigManager> {

  //
  // Bound injections.
  //

  private Binding<RequestQueue> mRequestQueue;   // @Inject protected com.android.volley.RequestQueue mRequestQueue
  /**
   * One binding for each field injected into AppConfigManager.
   */
  private Binding<IConfig> mConfig;   // @Inject protected com.tordevio.sdk.util.IConfig mConfig
  private Binding<EventBus> mEventBus;   // @Inject protected de.greenrobot.event.EventBus mEventBus

  /** Constructor. */
  public AppConfigManager$$InjectAdapter() {
    // A null provider key means the injector never constructs this class itself; it only fills in
    // the members of an existing instance.
    super(null, "members/com.tordevio.sdk.auth.AppConfigManager", false, AppConfigManager.class);
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Bind our injections and set callbacks in the linker.
    mRequestQueue = (Binding<RequestQueue>)linker.requestBinding("com.android.volley.RequestQueue", AppConfigManager.class, getClass().getClassLoader());
    // Every binding is looked up by the fully qualified name of its type and resolved with this
    // adapter's class loader.
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", AppConfigManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", AppConfigManager.class, getClass().getClassLoader());
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> injectedBindings, Set<Binding<?>> methodBindings) {
    // Inject our injections and add our dependencies to be injected.
    methodBindings.add(mRequestQueue);
    // All three bindings are member dependencies of the manager; there is no constructor binding.
    methodBindings.add(mConfig);
    methodBindings.add(mEventBus);
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(AppConfigManager object) {
    // Assign our injections from the injector.
    object.mRequestQueue = mRequestQueue.get();
    // Runs when the manager's constructor calls inject(this), which happens before that
    // constructor reads mConfig.
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
  }

}
