/*
 * Supplies Dagger with PageListFragment instances and fills in their injected fields. The linker
 * first calls attach, which resolves bindings for the config, the session manager and the
 * superclass's members. getDependencies then reports all three as members-injection dependencies.
 * After that, get or injectMembers reads from those bindings, so attach must run before either of
 * them.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.app.scanning.PageListFragment}. Note that this implements
 * {@link Provider} as well as {@link MembersInjector} in order to support
 * both injection of the fragment and injection into the fragment.
 */
public final class PageListFragment$$InjectAdapter extends Binding<PageListFragment>
    implements Provider<PageListFragment>, MembersInjector<PageListFragment> {
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingListFragment> supertype;

  public PageListFragment$$InjectAdapter() {
    // The first key names the fragment for provision and the "members/" key names it for members
    // injection. The false argument marks the binding as not a singleton, so each get call builds
    // a new fragment.
    super("com.tordevio.app.scanning.PageListFragment", "members/com.tordevio.app.scanning.PageListFragment", false, PageListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PageListFragment.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", PageListFragment.class, getClass().getClassLoader());
    // The extra false and true arguments request the superclass's members binding without
    // requiring it to have injected fields of its own.
    supertype = (Binding<InjectingListFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingListFragment", PageListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PageListFragment get() {
    // The no-argument constructor sets no ARG_DOCUMENT arguments, unlike newInstance, so only the
    // injected fields are filled here.
    PageListFragment result = new PageListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PageListFragment object) {
    object.mConfig = mConfig.get();
    object.mSessionManager = mSessionManager.get();
    // This class's own fields are set first, then the superclass injects its members.
    supertype.injectMembers(object);
  }
}
