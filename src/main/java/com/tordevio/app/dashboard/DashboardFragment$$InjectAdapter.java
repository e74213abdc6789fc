/*
 * Builds DashboardFragment instances for the Dagger 1 object graph and fills their three injected
 * fields. attach resolves one binding per field type, plus the members-only binding of
 * InjectingFragment. getDependencies reports those bindings so the graph can check them. get and
 * injectMembers then read values from them. attach must have run first, because every binding
 * field stays null until it does.
 */
package com.tordevio.app.dashboard;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/** A {@code dagger.internal.Binding} implementation which can inject annotated members. */
public final class DashboardFragment$$InjectAdapter extends Binding<DashboardFragment>
    implements Provider<DashboardFragment>, MembersInjector<DashboardFragment> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<ResourceManager> mResourceManager;
  private Binding<InjectingFragment> supertype;

  public DashboardFragment$$InjectAdapter() {
    // The first key lets the graph provide whole instances and the second only injects members
    // into an existing object; false marks the binding as not a singleton.
    super(
        "com.tordevio.app.dashboard.DashboardFragment",
        "members/com.tordevio.app.dashboard.DashboardFragment",
        false,
        DashboardFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time according to {@link
   * javax.inject.Inject}-annotated fields.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig =
        (Binding<IConfig>)
            linker.requestBinding(
                "com.tordevio.sdk.util.IConfig", DashboardFragment.class, getClass().getClassLoader());
    mEventBus =
        (Binding<EventBus>)
            linker.requestBinding(
                "de.greenrobot.event.EventBus", DashboardFragment.class, getClass().getClassLoader());
    mResourceManager =
        (Binding<ResourceManager>)
            linker.requestBinding(
                "com.tordevio.sdk.util.res.ResourceManager",
                DashboardFragment.class,
                getClass().getClassLoader());
    // This asks for the superclass's members key rather than a provider key, so
    // InjectingFragment's own injected fields are filled by its own binding.
    supertype =
        (Binding<InjectingFragment>)
            linker.requestBinding(
                "members/com.tordevio.sdk.util.inject.InjectingFragment",
                DashboardFragment.class,
                getClass().getClassLoader(),
                false,
                true);
  }

  /**
   * Used internally to obtain dependencies for fields annotated with {@link javax.inject.Inject}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members set and none into getBindings, because every dependency arrives
    // through field injection and the fragment is built with its no-argument constructor.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DashboardFragment get() {
    DashboardFragment result = new DashboardFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DashboardFragment object) {
    // Own fields are assigned first and the supertype last; each value is whatever the resolved
    // binding's get() returns.
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mResourceManager = mResourceManager.get();
    supertype.injectMembers(object);
  }
}
