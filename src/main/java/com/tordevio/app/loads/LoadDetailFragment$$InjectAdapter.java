package com.tordevio.app.loads;

import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class is used by Dagger to perform dependency injection
 * for {@link LoadDetailFragment}.
 *
 * WARNING: This class was auto-generated, please do not edit.
 */
public final class LoadDetailFragment$$InjectAdapter extends Binding<LoadDetailFragment> implements Provider<LoadDetailFragment>, MembersInjector<LoadDetailFragment> {
  private Binding<IConfig> mConfig;
  private Binding<RescanManager> mRescanManager;
  private Binding<WeatherManager> mWeatherManager;
  private Binding<WorkflowManager> mWorkflowManager;
  private Binding<EventBus> mEventBus;
  private Binding<ResourceManager> mResourceManager;
  private Binding<LoadManager> mLoadManager;
  private Binding<InjectingFragment> supertype;

  public LoadDetailFragment$$InjectAdapter() {
    super("com.tordevio.app.loads.LoadDetailFragment", "members/com.tordevio.app.loads.LoadDetailFragment", false, LoadDetailFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadDetailFragment.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>)linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", LoadDetailFragment.class, getClass().getClassLoader());
    mWeatherManager = (Binding<WeatherManager>)linker.requestBinding("com.tordevio.app.loads.WeatherManager", LoadDetailFragment.class, getClass().getClassLoader());
    mWorkflowManager = (Binding<WorkflowManager>)linker.requestBinding("com.tordevio.app.loads.workflow.WorkflowManager", LoadDetailFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", LoadDetailFragment.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>)linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", LoadDetailFragment.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>)linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadDetailFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", LoadDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mWeatherManager);
    injectMembersBindings.add(mWorkflowManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance this Provider is associated with.
   */
  @Override
  public LoadDetailFragment get() {
    LoadDetailFragment result = new LoadDetailFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link javax.inject.Inject @Inject} annotated fields in the given instance,
   * optionally including its superclasses.
   */
  @Override
  public void injectMembers(LoadDetailFragment object) {
    object.mConfig = mConfig.get();
    object.mRescanManager = mRescanManager.get();
    object.mWeatherManager = mWeatherManager.get();
    object.mWorkflowManager = mWorkflowManager.get();
    object.mEventBus = mEventBus.get();
    object.mResourceManager = mResourceManager.get();
    object.mLoadManager = mLoadManager.get();
    supertype.injectMembers(object);
  }

}
