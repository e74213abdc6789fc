/*
 * Dagger builds and fills StopListFragment through this binding. attach looks up one binding for
 * each injected field, plus a members binding for InjectingFragment, and getDependencies reports
 * all of them as member-injection dependencies. injectMembers copies a value from each field
 * binding into the fragment, then lets the superclass binding fill the inherited fields. get
 * creates a fragment with the no-argument constructor and runs the same member injection. attach
 * must run before get or injectMembers, because the field bindings stay null until then.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binding that provides {@code com.tordevio.app.loads.StopListFragment} and injects its members.
 */
public final class StopListFragment$$InjectAdapter extends Binding<StopListFragment>
  implements Provider<StopListFragment>, MembersInjector<StopListFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<WeatherManager> mWeatherManager;
  /**
   * Members binding for InjectingFragment, so that fields declared on the superclass are injected
   * as well.
   */
  private Binding<InjectingFragment> supertype;

  public StopListFragment$$InjectAdapter() {
    // The false flag marks this binding as not a singleton, so each get call builds a new fragment
    // instead of reusing one.
    super("com.tordevio.app.loads.StopListFragment", "members/com.tordevio.app.loads.StopListFragment", false, com.tordevio.app.loads.StopListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", com.tordevio.app.loads.StopListFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", com.tordevio.app.loads.StopListFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", com.tordevio.app.loads.StopListFragment.class, getClass().getClassLoader());
    mWeatherManager = (Binding<WeatherManager>) linker.requestBinding("com.tordevio.app.loads.WeatherManager", com.tordevio.app.loads.StopListFragment.class, getClass().getClassLoader());
    // Requested under the "members/" key because only member injection of the superclass is needed
    // here, not its construction.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", com.tordevio.app.loads.StopListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for member injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mWeatherManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of the specified type.
   */
  @Override
  public com.tordevio.app.loads.StopListFragment get() {
    com.tordevio.app.loads.StopListFragment result = new com.tordevio.app.loads.StopListFragment();
    // Construction and field injection are separate steps, so a fragment created elsewhere can go
    // through injectMembers alone.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the specified instance.
   */
  @Override
  public void injectMembers(com.tordevio.app.loads.StopListFragment object) {
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mWeatherManager = mWeatherManager.get();
    // Runs after the subclass fields are set, so the superclass binding fills only what
    // InjectingFragment itself declares.
    supertype.injectMembers(object);
  }

}
