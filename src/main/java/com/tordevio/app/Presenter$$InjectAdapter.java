package com.tordevio.app;

import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for members of com.tordevio.app.Presenter
 *
 * Note: This is a generated class and changing its contents will have no effect.
 */
public final class Presenter$$InjectAdapter extends Binding<Presenter>
    implements Provider<Presenter>, MembersInjector<Presenter> {
  private Binding<LoadManager> mLoadManager;

  public Presenter$$InjectAdapter() {
    super("com.tordevio.app.Presenter", "members/com.tordevio.app.Presenter", false, Presenter.class);
  }


  /**
   * Links the dependencies that this binding needs.
   *
   * @param linker The linker that connects object graph elements.
   */
  @Override
  public void attach(Linker linker) {
    // Resolves the LoadManager binding by its key once the object graph is linked; it is cast
    // without a check.
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager",
        Presenter.class, getClass().getClassLoader());
  }

  /**
   * Adds the binding's dependencies to the given sets.
   *
   * @param getBindings A set that is either ignored or added to depending on the type
   *     of bindings being linked.
   * @param injectMembersBindings A set that is either ignored or added to depending on the type
   *     of bindings being linked.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // LoadManager is injected into fields, not passed to a constructor, so it goes only in the
    // members set.
    injectMembersBindings.add(mLoadManager);
  }

  /**
   * Returns the injectable Presenter instance.
   */
  @Override
  public Presenter get() {
    // Uses the protected no-argument constructor, so the root view stays null and only the field
    // injection below runs.
    Presenter result = new Presenter();
    injectMembers(result);
    return result;
  }


  /**
   * Injects members of Presenter
   */
  @Override
  public void injectMembers(Presenter object) {
    // Overwrites any LoadManager already set on the object.
    object.mLoadManager = mLoadManager.get();
  }

}
