/*
 * Provides LoadTaskFragment instances for Dagger and fills the fragment's four injected fields:
 * IConfig, LoadManager, RescanManager and EventBus. attach resolves one binding for each field
 * plus a members-only binding for InjectingFragment. getDependencies reports all five so the
 * linker resolves them first. get builds the fragment and calls injectMembers, which sets the
 * fields and then defers to the superclass binding. attach must run before get or injectMembers.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/** A binding to inject LoadTaskFragment fields */
public final class LoadTaskFragment$$InjectAdapter extends Binding<LoadTaskFragment>
    implements Provider<LoadTaskFragment>, MembersInjector<LoadTaskFragment> {

  private Binding<IConfig> mConfig;
  private Binding<LoadManager> mLoadManager;
  private Binding<RescanManager> mRescanManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  /**
   * The provide key is the class name, the members key carries the "members/" prefix, and false
   * means no single shared instance is kept.
   */
  public LoadTaskFragment$$InjectAdapter() {
    super(
        "com.tordevio.app.loads.LoadTaskFragment",
        "members/com.tordevio.app.loads.LoadTaskFragment",
        false,
        LoadTaskFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each field binding is looked up by the fully qualified type name, with LoadTaskFragment
    // recorded as the class that requires it.
    mConfig =
        (Binding<IConfig>)
            linker.requestBinding(
                "com.tordevio.sdk.util.IConfig",
                LoadTaskFragment.class,
                getClass().getClassLoader());

    mLoadManager =
        (Binding<LoadManager>)
            linker.requestBinding(
                "com.tordevio.sdk.loads.LoadManager",
                LoadTaskFragment.class,
                getClass().getClassLoader());

    mRescanManager =
        (Binding<RescanManager>)
            linker.requestBinding(
                "com.tordevio.sdk.scanning.RescanManager",
                LoadTaskFragment.class,
                getClass().getClassLoader());

    mEventBus =
        (Binding<EventBus>)
            linker.requestBinding(
                "de.greenrobot.event.EventBus",
                LoadTaskFragment.class,
                getClass().getClassLoader());

    // The false and true flags relax the linker's checks for the superclass, which may declare no
    // injected fields.
    supertype =
        (Binding<InjectingFragment>)
            linker.requestBinding(
                "members/com.tordevio.sdk.util.inject.InjectingFragment",
                LoadTaskFragment.class,
                getClass().getClassLoader(),
                false,
                true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into the provision set.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadTaskFragment get() {
    // The no-argument constructor is used, so the fragment has no arguments and no active flag.
    LoadTaskFragment result = new LoadTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadTaskFragment object) {
    // Each field is assigned from its binding's get in the same order as attach.
    object.mConfig = mConfig.get();
    object.mLoadManager = mLoadManager.get();
    object.mRescanManager = mRescanManager.get();
    object.mEventBus = mEventBus.get();
    // The superclass members are filled after this class's fields.
    supertype.injectMembers(object);
  }
}
