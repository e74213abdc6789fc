/*
 * Fills four fields of an InjectingActionBarDrawerActivity from a Dagger 1 object graph, then
 * passes the same object to the member binding of InjectingActionBarMotionActivity. attach
 * resolves each binding by key through the Linker. getDependencies reports those bindings so the
 * graph can link and check them. injectMembers reads a value from each one. attach must run first,
 * because until then every binding field is null.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class InjectingActionBarDrawerActivity$$InjectAdapter extends Binding<InjectingActionBarDrawerActivity>
        implements MembersInjector<InjectingActionBarDrawerActivity> {

    private Binding<SessionManager> mSessionManager;
    private Binding<IConfig> mConfig;
    private Binding<EventBus> mEventBus;
    private Binding<ResourceManager> mResourceManager;
    private Binding<InjectingActionBarMotionActivity> supertype;

    public InjectingActionBarDrawerActivity$$InjectAdapter() {
        // A null provide key and a members/ key make this a members-only binding that injects
        // fields but never constructs the activity.
        super(null, "members/com.tordevio.app.InjectingActionBarDrawerActivity", false, InjectingActionBarDrawerActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
        mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
        // The extra flags let this request succeed even if the superclass has no injectable
        // members, and mark it as a library binding.
        supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding(
                "members/com.tordevio.app.InjectingActionBarMotionActivity", InjectingActionBarDrawerActivity.class,
                getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go into injectMembersBindings and none into getBindings, since they are only
        // used while injecting members.
        injectMembersBindings.add(mSessionManager);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mResourceManager);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(InjectingActionBarDrawerActivity object) {
        object.mSessionManager = mSessionManager.get();
        object.mConfig = mConfig.get();
        object.mEventBus = mEventBus.get();
        object.mResourceManager = mResourceManager.get();
        // The subclass fields are set before the superclass members on the same object.
        supertype.injectMembers(object);
    }

}
