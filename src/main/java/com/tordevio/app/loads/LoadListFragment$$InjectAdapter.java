/*
 * Provides LoadListFragment instances for Dagger and fills the fragment's injected LoadManager
 * field. attach resolves a LoadManager binding and a members-only binding for
 * SwipeRefreshListFragment through the Linker. get builds a fragment with the no-argument
 * constructor and then calls injectMembers. injectMembers sets this class's field and then hands
 * the object to the superclass binding. attach must run before get or injectMembers, because both
 * binding fields start null.
 */
package com.tordevio.app.loads;

import com.tordevio.app.documents.SwipeRefreshListFragment;
import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** A binding to inject LoadListFragment fields */
public final class LoadListFragment$$InjectAdapter extends Binding<LoadListFragment>
    implements Provider<LoadListFragment>, MembersInjector<LoadListFragment> {

  private Binding<LoadManager> mLoadManager;
  private Binding<SwipeRefreshListFragment> supertype;

  /**
   * The provide key is the class name and the members key adds the "members/" prefix; false means
   * no single shared instance is kept.
   */
  public LoadListFragment$$InjectAdapter() {
    super(
        "com.tordevio.app.loads.LoadListFragment",
        "members/com.tordevio.app.loads.LoadListFragment",
        false,
        LoadListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mLoadManager =
        (Binding<LoadManager>)
            linker.requestBinding(
                "com.tordevio.sdk.loads.LoadManager",
                LoadListFragment.class,
                getClass().getClassLoader());
    // The trailing false and true relax the linker's checks for the superclass, which may declare
    // no injected fields of its own.
    supertype =
        (Binding<SwipeRefreshListFragment>)
            linker.requestBinding(
                "members/com.tordevio.app.documents.SwipeRefreshListFragment",
                LoadListFragment.class,
                getClass().getClassLoader(),
                false,
                true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are reported as members-injection dependencies, so the linker resolves them
    // before this binding is used.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadListFragment get() {
    LoadListFragment result = new LoadListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadListFragment object) {
    object.mLoadManager = mLoadManager.get();
    // The superclass members are filled after this class's own field.
    supertype.injectMembers(object);
  }
}
