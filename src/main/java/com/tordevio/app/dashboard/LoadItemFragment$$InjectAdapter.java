/*
 * Supplies LoadItemFragment instances and fills their injected fields for a Dagger object graph.
 * The linker first calls attach, which looks up bindings for the three manager types and for the
 * DashboardFragment members. getDependencies then reports them. Only after that can get or
 * injectMembers run, since both read those bindings. The fragment's own fields are set before the
 * superclass members are injected.
 */
package com.tordevio.app.dashboard;

import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class representing dependency injection information for {@link
 * com.tordevio.app.dashboard.LoadItemFragment}.
 */
public final class LoadItemFragment$$InjectAdapter extends Binding<LoadItemFragment> implements Provider<LoadItemFragment>, MembersInjector<LoadItemFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<RescanManager> mRescanManager;
  private Binding<WorkflowManager> mWorkflowManager;
  private Binding<DashboardFragment> supertype;

  public LoadItemFragment$$InjectAdapter() {
    // Registers under both the type key and the members key; the false argument marks the binding
    // as not a singleton, so each get call builds a new fragment.
    super("com.tordevio.app.dashboard.LoadItemFragment", "members/com.tordevio.app.dashboard.LoadItemFragment", false, LoadItemFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadItemFragment.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", LoadItemFragment.class, getClass().getClassLoader());
    mWorkflowManager = (Binding<WorkflowManager>) linker.requestBinding("com.tordevio.app.loads.workflow.WorkflowManager", LoadItemFragment.class, getClass().getClassLoader());
    // Requested by its members key, so this binding only injects DashboardFragment fields into the
    // same object instead of creating one.
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", LoadItemFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are members-injection dependencies and none go into getBindings, because the
    // fragment is built with its no-argument constructor.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mWorkflowManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally obtain values from the objects graph.
   */
  @Override
  public LoadItemFragment get() {
    LoadItemFragment result = new LoadItemFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies from the object graph.
   */
  @Override
  public void injectMembers(LoadItemFragment object) {
    object.mLoadManager = mLoadManager.get();
    object.mRescanManager = mRescanManager.get();
    object.mWorkflowManager = mWorkflowManager.get();
    supertype.injectMembers(object);
  }

}
