/*
 * Dagger binding that creates and fills a FormFragment: attach asks the Linker for bindings of the
 * five injected services and for the members binding of InjectingFragment, getDependencies reports
 * all six as members-injection dependencies, and get or injectMembers copies each resolved
 * instance into the fragment's fields before handing the object to the superclass binding. attach
 * must run before get or injectMembers, since every binding field is null until then.
 */
package com.tordevio.sdk.messaging.forms;

import android.app.Application;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject members into FormFragment.
 * This binding creates instances of FormFragment and satisfies its injected members.
 */
public final class FormFragment$$InjectAdapter extends Binding<FormFragment> implements Provider<FormFragment>, MembersInjector<FormFragment> {
  /**
   * Resolved bindings, one per injected field plus the superclass; each stays null until attach
   * has run.
   */
  private Binding<ConversationManager> mConversationManager;
  private Binding<Application> mApplication;
  private Binding<LoadManager> mLoadManager;
  private Binding<EventBus> mEventBus;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingFragment> supertype;

  public FormFragment$$InjectAdapter() {
    // The first key is the provider key, the second the members-injection key; false marks the
    // binding as not a singleton, so each get() builds a new fragment.
    super("com.tordevio.sdk.messaging.forms.FormFragment", "members/com.tordevio.sdk.messaging.forms.FormFragment", false, FormFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names FormFragment as the class that needs the binding and loads classes
    // through this adapter's class loader.
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", FormFragment.class, getClass().getClassLoader());
    mApplication = (Binding<Application>) linker.requestBinding("android.app.Application", FormFragment.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", FormFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", FormFragment.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", FormFragment.class, getClass().getClassLoader());
    // The members/ prefix asks for the superclass's members-injection binding rather than a
    // provider, so injectMembers can also fill the fields InjectingFragment declares.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", FormFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mApplication);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FormFragment get() {
    // Built with the no-argument constructor and no arguments Bundle, so onCreate leaves both the
    // form id and the form code null.
    FormFragment result = new FormFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FormFragment object) {
    object.mConversationManager = mConversationManager.get();
    object.mApplication = mApplication.get();
    object.mLoadManager = mLoadManager.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
    // Superclass injection runs last, after this class's five fields are set.
    supertype.injectMembers(object);
  }
}
