package com.tordevio.app.dashboard;

import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type binder injectable member injecting dependencies into a subtype of
 * MembersInjector<T>. This interface's {@link #injectMembers} method must be
 * invoked by its delegate type's {@link MembersInjector#injectMembers} method
 * to support members injection of subclasses.
 */
public final class MessageItemFragment$$InjectAdapter extends Binding<MessageItemFragment> implements Provider<MessageItemFragment>, MembersInjector<MessageItemFragment> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<DashboardFragment> supertype;

  public MessageItemFragment$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix. The false
    // marks this binding as not a singleton.
    super("com.tordevio.app.dashboard.MessageItemFragment", "members/com.tordevio.app.dashboard.MessageItemFragment", false, MessageItemFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", MessageItemFragment.class, getClass().getClassLoader());
    // DashboardFragment is requested by its members key so that its own injected fields are filled
    // too. The trailing flags do not require it to declare injections of its own.
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", MessageItemFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies. 
   * For the type hierarchy of a binding, all dependencies are aggregated in a single call to this method, in 
   * the order Sub type -> Super type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are members-injection dependencies. No constructor arguments are needed.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessageItemFragment get() {
    MessageItemFragment result = new MessageItemFragment();
    // The fragment is built with the no-arg constructor and then field-injected.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageItemFragment object) {
    // This class's field is set first and then the supertype's fields, matching the sub-to-super
    // order of getDependencies.
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }

}
