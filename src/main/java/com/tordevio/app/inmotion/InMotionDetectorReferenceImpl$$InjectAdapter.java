package com.tordevio.app.inmotion;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Adapter to inject the InMotionDetectorReferenceImpl.
 */

public final class InMotionDetectorReferenceImpl$$InjectAdapter extends Binding<InMotionDetectorReferenceImpl> implements Provider<InMotionDetectorReferenceImpl>, MembersInjector<InMotionDetectorReferenceImpl> {
  /**
   * Holds the EventBus binding that attach() resolves. It is read in injectMembers.
   */
  private Binding<EventBus> mEventBus;

  public InMotionDetectorReferenceImpl$$InjectAdapter() {
    // The final true marks the binding as a singleton, matching @Singleton on the class.
    super("com.tordevio.app.inmotion.InMotionDetectorReferenceImpl", "members/com.tordevio.app.inmotion.InMotionDetectorReferenceImpl", true, InMotionDetectorReferenceImpl.class);
  }

  /**
   * Used internally by Dagger to get references to other Binding instances. Store the references
   * to other Binding objects your adapter will use to be guaranteed these Binding objects full
   * lifecycle is finished.
   */
  @Override
  public void attach(Linker linker) {
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", InMotionDetectorReferenceImpl.class, getClass().getClassLoader());
  }

  /**
   * Used internally by Dagger to get references to the required Binding objects on which this
   * Binding depends.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mEventBus);
  }

  /**
   * This method will inject your InMotionDetectorReferenceImpl class, provided you have a constructor that doesn't require arguments.
   */
  @Override
  public InMotionDetectorReferenceImpl get() {
    // This uses the no-argument constructor, so only mEventBus is set. Context, location and
    // preference fields stay null until the Context constructor path is used.
    InMotionDetectorReferenceImpl result = new InMotionDetectorReferenceImpl();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance InMotionDetectorReferenceImpl, making sure to call all
   * parents injectMembers method. This method should generally not call methods on the object
   * being injected, as not all fields may have been injected so behavior may be unexpected or
   * result in an error.
   */
  @Override
  public void injectMembers(InMotionDetectorReferenceImpl object) {
    // This is the sole injected field. The Context constructor calls inject(this) before any
    // method posts events.
    object.mEventBus = mEventBus.get();
  }

}
