package com.tordevio.app.payroll;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding between {@code PaycheckDetailFragment} dependencies and create.
 * Calling {@link #get} will return a new PaycheckDetailFragment with its dependencies
 * injected. Multiple calls to the same binding will return multiple
 * PaycheckDetailFragment instances. This may be unsuitable for certain
 * contexts including background tasks and managed views like Android
 * Activities, which must be injected directly with {@link #injectMembers}.
 */
@SuppressWarnings("unchecked")
public final class PaycheckDetailFragment$$InjectAdapter extends Binding<PaycheckDetailFragment> implements Provider<PaycheckDetailFragment>, MembersInjector<PaycheckDetailFragment> {
  private Binding<IConfig> mConfig;
  private Binding<PayrollManager> mPayrollManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;
  public PaycheckDetailFragment$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key. Both must
    // track the class's fully qualified name if it is renamed or moved.
    super("com.tordevio.app.payroll.PaycheckDetailFragment", "members/com.tordevio.app.payroll.PaycheckDetailFragment", false, PaycheckDetailFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified type of the matching @Inject field in
    // PaycheckDetailFragment.
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PaycheckDetailFragment.class, getClass().getClassLoader());
    mPayrollManager = (Binding<PayrollManager>) linker.requestBinding("com.tordevio.app.payroll.PayrollManager", PaycheckDetailFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", PaycheckDetailFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", PaycheckDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * The no-argument constructor needs nothing, so every binding is listed only as a
   * members-injection dependency.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mPayrollManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override public PaycheckDetailFragment get() {
    PaycheckDetailFragment result = new PaycheckDetailFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Own fields are set first, then the InjectingFragment members through supertype.
   */
  @Override public void injectMembers(PaycheckDetailFragment object) {
    object.mConfig = mConfig.get();
    object.mPayrollManager = mPayrollManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }

}
