/*
 * Dagger binding that creates and field-injects NewConversationFormActivity. attach() must run
 * first: it resolves the bindings for ConversationManager, EventBus, IConfig and the
 * InjectingActionBarMotionActivity members, and until then all four fields are null. get() builds
 * an activity with the no-argument constructor and hands it to injectMembers(), which fills the
 * three annotated fields and then lets the supertype binding inject the inherited members.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NewConversationFormActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting the annotated fields:
 *      <ul>
 *          <li>{@link NewConversationFormActivity#mConversationManager}.
 *          <li>{@link NewConversationFormActivity#mEventBus}.
 *          <li>{@link NewConversationFormActivity#mConfig}.
 *      </ul>
 * <li>Injecting the members of the assignable supertype {@link InjectingActionBarMotionActivity}.
 * </ul>
 */
public final class NewConversationFormActivity$$InjectAdapter extends Binding<NewConversationFormActivity>
        implements Provider<NewConversationFormActivity>, MembersInjector<NewConversationFormActivity> {

    /**
     * Each field holds the linked binding for one dependency; it is set by attach() and read in
     * injectMembers().
     */
    private Binding<ConversationManager> mConversationManager;
    private Binding<EventBus> mEventBus;
    private Binding<IConfig> mConfig;
    private Binding<InjectingActionBarMotionActivity> supertype;

    public NewConversationFormActivity$$InjectAdapter() {
        // Registers both the provide key (the class name) and the "members/" key used for field
        // injection alone; NOT_SINGLETON makes each get() build a new activity.
        super("com.tordevio.app.messaging.NewConversationFormActivity", "members/com.tordevio.app.messaging.NewConversationFormActivity", NOT_SINGLETON, NewConversationFormActivity.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewConversationFormActivity.class, getClass().getClassLoader());
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", NewConversationFormActivity.class, getClass().getClassLoader());
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", NewConversationFormActivity.class, getClass().getClassLoader());
        // The supertype is requested by its "members/" key, so only its field injection is looked
        // up, not a way to construct it.
        supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", NewConversationFormActivity.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally to collect dependencies at compile time.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four bindings are member-injection dependencies; getBindings stays empty because the
        // constructor takes no arguments.
        injectMembersBindings.add(mConversationManager);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(supertype);
    }

    @Override
    public NewConversationFormActivity get() {
        // The instance comes from the plain constructor, so every field stays unset until
        // injectMembers() runs on it.
        NewConversationFormActivity result = new NewConversationFormActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(NewConversationFormActivity object) {
        // The activity's own fields are set first, then the supertype binding fills the inherited
        // ones on the same object.
        object.mConversationManager = mConversationManager.get();
        object.mEventBus = mEventBus.get();
        object.mConfig = mConfig.get();
        supertype.injectMembers(object);
    }

}
