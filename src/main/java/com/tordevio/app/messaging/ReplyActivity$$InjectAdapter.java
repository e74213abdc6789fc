package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing an object's dependencies (local and inherited).
 * This binding is an internal implementation detail of Dagger and may be
 * subject to change.
 */
public final class ReplyActivity$$InjectAdapter
    extends Binding<ReplyActivity>
    implements Provider<ReplyActivity>, MembersInjector<ReplyActivity> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public ReplyActivity$$InjectAdapter() {
    // The first key provides new instances and the second injects members. NOT_SINGLETON means
    // each get() builds a fresh activity.
    super("com.tordevio.app.messaging.ReplyActivity", "members/com.tordevio.app.messaging.ReplyActivity", NOT_SINGLETON, ReplyActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependencies. This method is only called once
   * all bindings have been created.
   */
  @Override
  public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>)linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", ReplyActivity.class, getClass().getClassLoader());
    // The false and true flags let the supertype binding exist without injectable members of its
    // own. They also keep it from being reported as unused.
    supertype = (Binding<InjectingActionBarMotionActivity>)linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", ReplyActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection. This method may only be called after {@link
   * #attach(Linker)} has completed.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members-injection dependencies. getBindings gets nothing because the constructor
    // takes no arguments.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of {@code ReplyActivity}. This method
   * is only called only after all of the {@code dependencies} of this
   * object have been injected.
   */
  @Override
  public ReplyActivity get() {
    ReplyActivity result = new ReplyActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the dependencies of {@code object}, and its superclasses.
   */
  @Override
  public void injectMembers(ReplyActivity object) {
    // This class's field is set first, then the superclass fields through the supertype binding.
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }

}
