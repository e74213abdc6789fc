package com.tordevio.app.inmotion;

import androidx.fragment.app.DialogFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding that can both inject fields and provide a value.
 */
public final class InMotionLockDialog$$InjectAdapter extends Binding<InMotionLockDialog> implements Provider<InMotionLockDialog>, MembersInjector<InMotionLockDialog> {
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<EventBus> mEventBus;
  private Binding<DialogFragment> supertype;
  
  public InMotionLockDialog$$InjectAdapter() {
    // NOT_SINGLETON: each get() returns a new dialog. The members key lets this adapter inject
    // into an existing instance.
    super("com.tordevio.app.inmotion.InMotionLockDialog", "members/com.tordevio.app.inmotion.InMotionLockDialog", NOT_SINGLETON,InMotionLockDialog.class);
  }
  
  /**
   * Used internally to link bindings/providers together at run time according
   * to their dependency graph.
   */
  @Override public void attach(Linker linker) {
    mInMotionDetector = (Binding<InMotionDetector>) linker.requestBinding("com.tordevio.app.inmotion.InMotionDetector", InMotionLockDialog.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", InMotionLockDialog.class, getClass().getClassLoader());
    // The supertype binding is requested so DialogFragment's own injected members, if any, are
    // filled after this class's fields.
    supertype = (Binding<DialogFragment>) linker.requestBinding("members/androidx.fragment.app.DialogFragment", InMotionLockDialog.class, getClass().getClassLoader(), false, true);
  }
  
  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }
  
  /**
   * Returns the fully provisioned instance satisfying this binding.
   */
  @Override public InMotionLockDialog get() {
    // Built with the no-arg constructor, so no arguments Bundle is set and onCreateView() would
    // fail on a dialog obtained this way.
    InMotionLockDialog result = new InMotionLockDialog();
    injectMembers(result);
    return result;
  }
  
  /**
   * Injects any member fields on the given instance.
   */
  @Override public void injectMembers(InMotionLockDialog object) {
    // Fields are assigned directly, so they must stay non-private and in this package.
    object.mInMotionDetector = mInMotionDetector.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }
}
