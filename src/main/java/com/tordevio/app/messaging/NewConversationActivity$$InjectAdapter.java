/*
 * Creates NewConversationActivity instances and fills their injected fields through a Dagger 1
 * object graph. attach asks the linker for bindings of ConversationManager, EventBus and the
 * superclass's members. getDependencies reports all three as member-injection dependencies. get
 * builds a fresh activity and runs injectMembers, which sets this class's two fields and then
 * delegates the superclass's fields. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class NewConversationActivity$$InjectAdapter extends Binding<NewConversationActivity> implements Provider<NewConversationActivity>, MembersInjector<NewConversationActivity> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public NewConversationActivity$$InjectAdapter() {
    // The first key is used to provide whole instances and the "members/" key to inject an
    // existing object; false marks the binding as not a singleton.
    super("com.tordevio.app.messaging.NewConversationActivity", "members/com.tordevio.app.messaging.NewConversationActivity", false, NewConversationActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewConversationActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", NewConversationActivity.class, getClass().getClassLoader());
    // The "members/" key requests a binding that only injects the superclass's fields on an object
    // that already exists, rather than constructing one.
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", NewConversationActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into the members set and none into getBindings, because the activity
    // is built with its no-argument constructor.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NewConversationActivity get() {
    NewConversationActivity result = new NewConversationActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NewConversationActivity object) {
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // The superclass's fields are filled after this class's own two fields.
    supertype.injectMembers(object);
  }

}
