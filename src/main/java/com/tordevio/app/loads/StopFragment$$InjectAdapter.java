/*
 * Generated Dagger 1 binding for StopFragment: it can build a new fragment with the no-argument
 * constructor, or fill the @Inject fields of an existing one. attach must run first, because it
 * resolves one binding per injected field plus the members binding of InjectingFragment. get and
 * injectMembers then read from those bindings. getDependencies reports every one of them as a
 * members dependency, so the graph can check them before injection.
 */
package com.tordevio.app.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class StopFragment$$InjectAdapter extends Binding<StopFragment> implements Provider<StopFragment>, MembersInjector<StopFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<ResourceManager> mResourceManager;
  private Binding<EventBus> mEventBus;
  private Binding<WeatherManager> mWeatherManager;
  private Binding<RequestQueue> mRequestQueue;
  /**
   * Members binding of the superclass, so that fields declared in InjectingFragment are injected
   * too.
   */
  private Binding<InjectingFragment> supertype;

  public StopFragment$$InjectAdapter() {
    // Passes the provide key, the members key prefixed with "members/", false for not singleton,
    // and the injected class.
    super("com.tordevio.app.loads.StopFragment", "members/com.tordevio.app.loads.StopFragment", false, StopFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", StopFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", StopFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", StopFragment.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", StopFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", StopFragment.class, getClass().getClassLoader());
    mWeatherManager = (Binding<WeatherManager>) linker.requestBinding("com.tordevio.app.loads.WeatherManager", StopFragment.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", StopFragment.class, getClass().getClassLoader());
    // Uses the members key instead of the provide key because only the superclass's fields are
    // injected here; the fragment itself is built by get.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", StopFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mWeatherManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StopFragment get() {
    // A fragment built this way has no arguments Bundle, which onCreate reads.
    StopFragment result = new StopFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StopFragment object) {
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mResourceManager = mResourceManager.get();
    object.mEventBus = mEventBus.get();
    object.mWeatherManager = mWeatherManager.get();
    object.mRequestQueue = mRequestQueue.get();
    // Subclass fields are assigned before the superclass binding fills the fields that
    // InjectingFragment declares.
    supertype.injectMembers(object);
  }

}
