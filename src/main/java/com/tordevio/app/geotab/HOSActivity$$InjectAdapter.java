/*
 * Dagger binding that builds HOSActivity and fills its injected fields. attach resolves the two
 * bindings through the Linker, and get or injectMembers then read them, so attach must run first.
 */
package com.tordevio.app.geotab;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.inmotion.InMotionDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HOSActivity$$InjectAdapter extends Binding<HOSActivity>
    implements Provider<HOSActivity>, MembersInjector<HOSActivity> {
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public HOSActivity$$InjectAdapter() {
    // NOT_SINGLETON means each get() call builds a fresh activity.
    super("com.tordevio.app.geotab.HOSActivity", "members/com.tordevio.app.geotab.HOSActivity", NOT_SINGLETON, HOSActivity.class);
  }

  @Override public void attach(Linker linker) {
    mInMotionDetector = (Binding<InMotionDetector>) linker.requestBinding("com.tordevio.app.inmotion.InMotionDetector",
        HOSActivity.class, getClass().getClassLoader());
    // Requested under the members key, so only the parent class's fields are supplied, not a
    // parent instance.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding(
        "members/com.tordevio.app.InjectingActionBarDrawerActivity", HOSActivity.class,
        getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Both bindings serve member injection only, because get() uses the no-argument constructor.
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(supertype);
  }

  @Override public HOSActivity get() {
    HOSActivity result = new HOSActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(HOSActivity object) {
    object.mInMotionDetector = mInMotionDetector.get();
    // The detector field is set first, then the parent class's injected members.
    supertype.injectMembers(object);
  }
}
