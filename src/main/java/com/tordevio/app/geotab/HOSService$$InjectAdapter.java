package com.tordevio.app.geotab;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@code HOSService} instances and injects their
 * {@code @Inject} annotated fields.
 */
public final class HOSService$$InjectAdapter extends Binding<HOSService> implements Provider<HOSService>, MembersInjector<HOSService> {
  /**
   * Each field holds the Dagger binding for the HOSService field of the same name. They are
   * resolved in attach() and read in injectMembers().
   */
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<SessionManager> mSessionManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingService> supertype;

  public HOSService$$InjectAdapter() {
    // The provider key and the members key are the class name, with "members/" prefixed for member
    // injection. false means the binding is not a singleton.
    super("com.tordevio.app.geotab.HOSService", "members/com.tordevio.app.geotab.HOSService", false, HOSService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mInMotionDetector = (Binding<InMotionDetector>) linker.requestBinding("com.tordevio.app.inmotion.InMotionDetector", HOSService.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", HOSService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", HOSService.class, getClass().getClassLoader());
    // This requests the supertype's members binding so that InjectingService's own fields get
    // injected as well. The trailing false and true flags are passed to the Linker as given.
    supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", HOSService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to retrieve the transitive dependencies of a member-injected class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only member bindings are listed, since HOSService is built with its no-argument constructor
    // and has no constructor dependencies.
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public HOSService get() {
    // The service is constructed directly and then its members are injected. attach() must have
    // run first, or the binding fields are null.
    HOSService result = new HOSService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * recursively performing the same injections on the instance's supertype
   * and its supertype's supertype.
   */
  @Override
  public void injectMembers(HOSService object) {
    object.mInMotionDetector = mInMotionDetector.get();
    object.mSessionManager = mSessionManager.get();
    object.mEventBus = mEventBus.get();
    // The supertype is injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
