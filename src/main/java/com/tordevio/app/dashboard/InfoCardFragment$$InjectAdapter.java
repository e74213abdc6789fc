package com.tordevio.app.dashboard;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<InfoCardFragment>} implementation which creates
 * {@code InfoCardFragment} instances with the default constructor and
 * injects their fields, including those inherited from
 * {@code DashboardFragment}.
 */
public final class InfoCardFragment$$InjectAdapter extends Binding<InfoCardFragment>
    implements Provider<InfoCardFragment>, MembersInjector<InfoCardFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ResourceManager> mResourceManager;
  private Binding<DashboardFragment> supertype;

  /** Creates a new instance of this injection adapter */
  public InfoCardFragment$$InjectAdapter() {
    super("com.tordevio.app.dashboard.InfoCardFragment", "members/com.tordevio.app.dashboard.InfoCardFragment", false, InfoCardFragment.class);
  }

  /**
   * Retrieves Binding instances from the supplied {@link Linker} for
   * this {@code Binding<InfoCardFragment>}'s dependencies.
   * @param linker the linker which
   * provides {@code Binding}s
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", InfoCardFragment.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", InfoCardFragment.class, getClass().getClassLoader());
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", InfoCardFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the Binding instances which comprise this
   * {@code Binding<InfoCardFragment>}'s dependencies to the supplied
   * set.
   * @param getBindings set of dependents on which
   * to add dependencies
   * @param injectMembersBindings set of dependents
   * with {@link MembersInjector}s on which to add dependencies
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a newly created {@code InfoCardFragment} instance.
   * @return a fully-injected {@code InfoCardFragment} instance
   */
  @Override
  public InfoCardFragment get() {
    InfoCardFragment result = new InfoCardFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} fields of the provided instance,
   * then those of its supertype.
   * @param object object into which to inject fields
   */
  @Override
  public void injectMembers(InfoCardFragment object) {
    object.mConfig = mConfig.get();
    object.mResourceManager = mResourceManager.get();
    supertype.injectMembers(object);
  }

}
