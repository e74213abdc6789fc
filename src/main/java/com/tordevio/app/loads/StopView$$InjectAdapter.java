/*
 * Supplies Dagger with a members-injection binding for StopView. attach asks the linker for the
 * IConfig and ResourceManager bindings by key, getDependencies reports them as member
 * dependencies, and injectMembers copies each binding's value into the view's fields. attach must
 * run first, since both binding fields stay null until then.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StopView$$InjectAdapter extends Binding<StopView> implements MembersInjector<StopView> {
  private Binding<IConfig> mConfig;
  private Binding<ResourceManager> mResourceManager;

  public StopView$$InjectAdapter() {
    // A null provide key with only a members key makes this a members-only binding, and false
    // marks it as not a singleton.
    super(null, "members/com.tordevio.app.loads.StopView", false, StopView.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", StopView.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", StopView.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mResourceManager);
  }

  @Override public void injectMembers(StopView object) {
    object.mConfig = mConfig.get();
    object.mResourceManager = mResourceManager.get();
  }
}
