package com.tordevio.app.messaging.task;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's dependencies (local and inherited).
 * This binding is an internal implementation detail of Dagger and may be
 * subject to change.
 */
public final class AllConversationsTaskFragment$$InjectAdapter
    extends Binding<AllConversationsTaskFragment>
    implements Provider<AllConversationsTaskFragment>, MembersInjector<AllConversationsTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public AllConversationsTaskFragment$$InjectAdapter() {
    // The first key provides new instances and the second injects members. NOT_SINGLETON means
    // each get() builds a new fragment.
    super("com.tordevio.app.messaging.task.AllConversationsTaskFragment", "members/com.tordevio.app.messaging.task.AllConversationsTaskFragment", NOT_SINGLETON, AllConversationsTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only called once
   * all bindings have been created.
   */
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", AllConversationsTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>)linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", AllConversationsTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", AllConversationsTaskFragment.class, getClass().getClassLoader());
    // The false and true flags let the supertype binding exist without injectable members of its
    // own. They also keep it from being reported as unused.
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", AllConversationsTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection. This method may only be called after {@link
   * #attach(Linker)} has completed.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are members-injection dependencies. getBindings gets nothing because the fragment's
    // constructor takes no arguments.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code AllConversationsTaskFragment}.
   * This method is only called only after all of the {@code dependencies} of this
   * object have been injected.
   */
  @Override
  public AllConversationsTaskFragment get() {
    // The fragment is created with its no-argument constructor and then injected before being
    // returned.
    AllConversationsTaskFragment result = new AllConversationsTaskFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code object}, and its superclasses.
   */
  @Override
  public void injectMembers(AllConversationsTaskFragment object) {
    // This class's three fields are set first, then the superclass fields through the supertype
    // binding. attach must have run first, or these bindings are null.
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }

}
