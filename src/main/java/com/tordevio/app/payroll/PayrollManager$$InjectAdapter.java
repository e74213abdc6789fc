/*
 * Supplies the five injected fields of PayrollManager from a Dagger object graph. attach resolves
 * one binding per dependency through the linker. getDependencies reports those bindings so the
 * graph can link them before use. injectMembers then copies each binding's value into the matching
 * field. attach must run before injectMembers, since the binding fields stay null until then.
 */
package com.tordevio.app.payroll;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Dagger binding that injects the members of {@link PayrollManager}.
 */
public final class PayrollManager$$InjectAdapter extends Binding<PayrollManager>
        implements MembersInjector<PayrollManager> {
    private Binding<IConfig> mConfig;
    private Binding<EventBus> mEventBus;
    private Binding<RequestQueue> mRequestQueue;
    private Binding<ResourceManager> mResourceManager;
    private Binding<SessionManager> mSessionManager;

    public PayrollManager$$InjectAdapter() {
        // No provide key is given, so this binding only fills fields of an instance built
        // elsewhere, as PayrollManager's constructor does by injecting itself; the false flag
        // marks it as not a singleton.
        super(null, "members/com.tordevio.app.payroll.PayrollManager", false, PayrollManager.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, looked up with this adapter's class loader,
        // with PayrollManager recorded as the class that requested it.
        mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager",
                PayrollManager.class, getClass().getClassLoader());
        mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue",
                PayrollManager.class, getClass().getClassLoader());
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus",
                PayrollManager.class, getClass().getClassLoader());
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
                PayrollManager.class, getClass().getClassLoader());
        mResourceManager = (Binding<ResourceManager>) linker.requestBinding(
                "com.tordevio.sdk.util.res.ResourceManager", PayrollManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go into injectMembersBindings and none into getBindings, because they are
        // needed only for field injection, not for construction.
        injectMembersBindings.add(mSessionManager);
        injectMembersBindings.add(mRequestQueue);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mResourceManager);
    }

    @Override
    public void injectMembers(PayrollManager object) {
        // No assignment here reads another field, so their order does not matter.
        object.mSessionManager = mSessionManager.get();
        object.mRequestQueue = mRequestQueue.get();
        object.mEventBus = mEventBus.get();
        object.mConfig = mConfig.get();
        object.mResourceManager = mResourceManager.get();
    }
}
