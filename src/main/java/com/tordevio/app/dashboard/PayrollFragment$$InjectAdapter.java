/*
 * Creates PayrollFragment instances for Dagger and fills their injected fields. attach resolves
 * bindings for the payroll manager, the image loader and DashboardFragment's members. get calls
 * the no-argument constructor and passes the result to injectMembers. Fields declared on
 * PayrollFragment are set first, then the parent binding injects the inherited ones. Calling get
 * or injectMembers before attach would dereference null bindings.
 */
package com.tordevio.app.dashboard;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.payroll.PayrollManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that provides {@link PayrollFragment} and injects its members.
 */
public final class PayrollFragment$$InjectAdapter
    extends Binding<PayrollFragment>
    implements Provider<PayrollFragment>, MembersInjector<PayrollFragment> {

    private Binding<PayrollManager> mPayrollManager;
    private Binding<ImageLoader> mImageLoader;
    private Binding<DashboardFragment> supertype;

    public PayrollFragment$$InjectAdapter() {
        super("com.tordevio.app.dashboard.PayrollFragment", "members/com.tordevio.app.dashboard.PayrollFragment", false, PayrollFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        mPayrollManager = (Binding<PayrollManager>) linker.requestBinding("com.tordevio.app.payroll.PayrollManager", PayrollFragment.class, getClass().getClassLoader());
        mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", PayrollFragment.class, getClass().getClassLoader());
        // Uses the members key, so this binding only injects inherited fields and never constructs
        // a DashboardFragment.
        supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", PayrollFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // getBindings stays empty because construction needs no injected arguments. These three
        // matter only for member injection.
        injectMembersBindings.add(mPayrollManager);
        injectMembersBindings.add(mImageLoader);
        injectMembersBindings.add(supertype);
    }

    @Override
    public PayrollFragment get() {
        PayrollFragment result = new PayrollFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PayrollFragment object) {
        object.mPayrollManager = mPayrollManager.get();
        object.mImageLoader = mImageLoader.get();

        supertype.injectMembers(object);
    }
}
