/*
 * Builds and injects PageImageFragment objects for Dagger. attach looks up three bindings by key:
 * the config, the session manager, and the members binding of InjectingFragment. getDependencies
 * reports these bindings to the graph. get creates a fragment and passes it to injectMembers,
 * which fills the two fields and then runs the superclass injection. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link PageImageFragment} instances and injects their members.
 */
public final class PageImageFragment$$InjectAdapter extends Binding<PageImageFragment> implements Provider<PageImageFragment>, MembersInjector<PageImageFragment> {
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingFragment> supertype;

  public PageImageFragment$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix. The false
    // flag marks the binding as not a singleton, so each get() returns a new fragment.
    super("com.tordevio.app.scanning.PageImageFragment", "members/com.tordevio.app.scanning.PageImageFragment", false, PageImageFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PageImageFragment.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", PageImageFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", PageImageFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the members-injection set and none into the get set, because
    // get() uses the no-arg constructor and only injects fields.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSessionManager);

    injectMembersBindings.add(supertype);
  }

  @Override
  public PageImageFragment get() {
    PageImageFragment result = new PageImageFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PageImageFragment object) {
    object.mConfig = mConfig.get();
    object.mSessionManager = mSessionManager.get();

    // The superclass members are injected after this class's own two fields.
    supertype.injectMembers(object);
  }

}
