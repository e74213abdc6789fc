/*
 * Builds CarouselCardFragment instances for Dagger and fills their injected fields. attach looks
 * up the IConfig binding and the DashboardFragment members binding. get constructs a fragment with
 * the no-argument constructor and passes it to injectMembers, which sets mConfig and then lets the
 * supertype binding inject the inherited fields. attach must run before get or injectMembers,
 * because both binding fields stay null until then.
 */
package com.tordevio.app.dashboard;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} to inject members of {@link CarouselCardFragment}.
 */
public final class CarouselCardFragment$$InjectAdapter extends Binding<CarouselCardFragment> implements Provider<CarouselCardFragment>, MembersInjector<CarouselCardFragment> {
  private Binding<IConfig> mConfig;
  private Binding<DashboardFragment> supertype;

  public CarouselCardFragment$$InjectAdapter() {
    super("com.tordevio.app.dashboard.CarouselCardFragment", "members/com.tordevio.app.dashboard.CarouselCardFragment", false, CarouselCardFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", CarouselCardFragment.class, getClass().getClassLoader());
    supertype = (Binding<DashboardFragment>)linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", CarouselCardFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CarouselCardFragment get() {
    CarouselCardFragment result = new CarouselCardFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CarouselCardFragment object) {
    object.mConfig = mConfig.get();
    // Delegating after setting mConfig lets DashboardFragment's own binding fill the fields this
    // subclass inherits.
    supertype.injectMembers(object);
  }
}
