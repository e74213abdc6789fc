/*
 * Builds HOSFragment instances for the Dagger 1 graph and injects its two own fields. It then
 * hands the object to DashboardFragment's members binding, which in turn injects
 * InjectingFragment's fields. The result is a chain of injection from subclass to base. attach has
 * to resolve the bindings before get or injectMembers can run.
 */
package com.tordevio.app.dashboard;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.SessionManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** A {@code dagger.internal.Binding} implementation which can inject annotated members. */
public final class HOSFragment$$InjectAdapter extends Binding<HOSFragment>
    implements Provider<HOSFragment>, MembersInjector<HOSFragment> {
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<SessionManager> mSessionManager;
  private Binding<DashboardFragment> supertype;

  public HOSFragment$$InjectAdapter() {
    super(
        "com.tordevio.app.dashboard.HOSFragment",
        "members/com.tordevio.app.dashboard.HOSFragment",
        false,
        HOSFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time according to {@link
   * javax.inject.Inject}-annotated fields.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mInMotionDetector =
        (Binding<InMotionDetector>)
            linker.requestBinding(
                "com.tordevio.app.inmotion.InMotionDetector",
                HOSFragment.class,
                getClass().getClassLoader());
    mSessionManager =
        (Binding<SessionManager>)
            linker.requestBinding(
                "com.tordevio.sdk.auth.SessionManager", HOSFragment.class, getClass().getClassLoader());
    // This is the members key of the direct superclass, so DashboardFragment's adapter fills
    // mConfig, mEventBus and mResourceManager on the same object.
    supertype =
        (Binding<DashboardFragment>)
            linker.requestBinding(
                "members/com.tordevio.app.dashboard.DashboardFragment",
                HOSFragment.class,
                getClass().getClassLoader(),
                false,
                true);
  }

  /**
   * Used internally to obtain dependencies for fields annotated with {@link javax.inject.Inject}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into the members set because HOSFragment has no injected constructor.
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public HOSFragment get() {
    // Built with the no-argument constructor, then filled exactly as an externally created
    // fragment would be.
    HOSFragment result = new HOSFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HOSFragment object) {
    // Subclass fields are assigned first; the supertype call then fills the inherited fields.
    object.mInMotionDetector = mInMotionDetector.get();
    object.mSessionManager = mSessionManager.get();
    supertype.injectMembers(object);
  }
}
