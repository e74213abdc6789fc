/*
 * Dagger members-injection adapter for InjectingActionBarMotionActivity. The linker calls attach
 * to resolve a binding for each of the four injected field types and for the superclass's members
 * binding. getDependencies reports all five so the graph can link them. injectMembers copies each
 * binding's current instance into the activity's protected fields. attach must run before
 * injectMembers, because the binding fields stay null until then.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A binding for {@link InjectingActionBarMotionActivity}.
 */
public final class InjectingActionBarMotionActivity$$InjectAdapter extends Binding<InjectingActionBarMotionActivity>
    implements MembersInjector<InjectingActionBarMotionActivity> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarActivity> supertype;

  public InjectingActionBarMotionActivity$$InjectAdapter() {
    // A null provide key means the graph only injects members into an existing activity and never
    // constructs one. The "members/" key names that role, and NOT_SINGLETON keeps no cached
    // instance.
    super(null, "members/com.tordevio.app.InjectingActionBarMotionActivity", NOT_SINGLETON,
        InjectingActionBarMotionActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig =
        (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", InjectingActionBarMotionActivity.class,
            getClass().getClassLoader());
    mEventBus =
        (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", InjectingActionBarMotionActivity.class,
            getClass().getClassLoader());
    mInMotionDetector =
        (Binding<InMotionDetector>) linker.requestBinding("com.tordevio.app.inmotion.InMotionDetector",
            InjectingActionBarMotionActivity.class, getClass().getClassLoader());
    mConversationManager =
        (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager",
            InjectingActionBarMotionActivity.class, getClass().getClassLoader());
    // The trailing false and true are Dagger's mustHaveInjections and library flags. They relax
    // the checks on the superclass binding, which is requested differently from the four field
    // bindings.
    supertype =
        (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity",
            InjectingActionBarMotionActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set and none into getBindings, because this adapter
    // has no constructor arguments to provide.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(InjectingActionBarMotionActivity object) {
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mInMotionDetector = mInMotionDetector.get();
    object.mConversationManager = mConversationManager.get();
    // Superclass fields are filled after this class's own four, through the superclass adapter, so
    // one call populates the whole hierarchy.
    supertype.injectMembers(object);
  }
}
