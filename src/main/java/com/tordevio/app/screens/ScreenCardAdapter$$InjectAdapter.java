package com.tordevio.app.screens;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<ScreenCardAdapter>} implemented by the Dagger compiler.
 */
public final class ScreenCardAdapter$$InjectAdapter extends Binding<ScreenCardAdapter> implements MembersInjector<ScreenCardAdapter> {
  /**
   * This is a members-only binding. Its provider key is null and it has no get(), so the adapter's
   * constructor creates the instance and asks the graph to fill mConfig.
   */
  private Binding<IConfig> mConfig;

  public ScreenCardAdapter$$InjectAdapter() {
    super(null, "members/com.tordevio.app.screens.ScreenCardAdapter", false, ScreenCardAdapter.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ScreenCardAdapter.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather the complete set of dependencies for the
   * injector.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * as well as any inherited members.
   */
  @Override public void injectMembers(ScreenCardAdapter object) {
    // Only mConfig is set. No superclass members are injected.
    object.mConfig = mConfig.get();
  }

}
