/*
 * Makes and field-injects NewConversationFormVersionsTaskFragment objects for Dagger's graph.
 * attach resolves the config, conversation manager and InjectingFragment members bindings by key,
 * and the fields stay null until it runs. getDependencies reports all three as member
 * dependencies. get builds a fragment with the no-argument constructor and passes it to
 * injectMembers, which sets both fields and then lets the superclass binding inject its own.
 */
package com.tordevio.app.messaging.task;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a constructor.
 */
public final class NewConversationFormVersionsTaskFragment$$InjectAdapter extends Binding<NewConversationFormVersionsTaskFragment>
    implements Provider<NewConversationFormVersionsTaskFragment>, MembersInjector<NewConversationFormVersionsTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingFragment> supertype;

  public NewConversationFormVersionsTaskFragment$$InjectAdapter() {
    // The provide key is the class name and the members key carries the members/ prefix; false
    // marks the binding as not a singleton, so get() builds a new fragment on every call.
    super("com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment", "members/com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment", false, NewConversationFormVersionsTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", NewConversationFormVersionsTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewConversationFormVersionsTaskFragment.class, getClass().getClassLoader());
    // The members/ key asks for InjectingFragment's member injector rather than a provider, since
    // only its fields need filling.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", NewConversationFormVersionsTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve bindings for this object's injectable,
   * bindable dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because construction needs no injected arguments.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NewConversationFormVersionsTaskFragment get() {
    NewConversationFormVersionsTaskFragment result = new NewConversationFormVersionsTaskFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members/fields etc.
   */
  @Override
  public void injectMembers(NewConversationFormVersionsTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    // Superclass fields are injected after this class's own two.
    supertype.injectMembers(object);
  }
}
