package com.tordevio.sdk.auth;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<SessionManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.</li>
 * <li>Retrieving the list of dependent bindings.</li>
 * </ul>
 */
public final class SessionManager$$InjectAdapter extends Binding<SessionManager>
    implements Provider<SessionManager>, MembersInjector<SessionManager> {
  /**
   * Resolved in attach; get and injectMembers fail if it is used before linking.
   */
  private Binding<EventBus> mEventBus;

  public SessionManager$$InjectAdapter() {
    super("com.tordevio.sdk.auth.SessionManager", "members/com.tordevio.sdk.auth.SessionManager", true, SessionManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", SessionManager.class, getClass().getClassLoader());
  }

  /**
   * Adds dependencies of this binding to {@code injectedBindings}. Used
   * internally to find dependency graph cycles.
   */
  @Override public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectedBindings) {
    injectedBindings.add(mEventBus);
  }

  /**
   * Returns the fully provisioned instance satisfying this binding.
   * Used internally to inject bind graphs.
   */
  @Override public SessionManager get() {
    // Built through the no-argument constructor, then the event bus is filled in by field
    // injection, so the bus is not set while the constructor runs.
    SessionManager result = new SessionManager();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code target}. Used internally
   * to inject bind graphs.
   */
  @Override public void injectMembers(SessionManager object) {
    object.mEventBus = mEventBus.get();
  }

}
