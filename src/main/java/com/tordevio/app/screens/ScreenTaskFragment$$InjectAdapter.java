/*
 * Creates ScreenTaskFragment instances and fills their injected fields from linked bindings.
 * attach resolves the bindings by key string, so it must run before get or injectMembers is
 * called. get builds the fragment with its no-argument constructor and then injects it.
 * injectMembers sets the EventBus, ConversationManager and IConfig fields and then applies the
 * InjectingFragment members.
 */
package com.tordevio.app.screens;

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
 * A {@code dagger.internal.Binding<ScreenTaskFragment>} implemented by the Dagger compiler.
 */
public final class ScreenTaskFragment$$InjectAdapter extends Binding<ScreenTaskFragment> implements Provider<ScreenTaskFragment>, MembersInjector<ScreenTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public ScreenTaskFragment$$InjectAdapter() {
    // The arguments are the provide key, the members key, false for not being a singleton, and the
    // class that requires the binding.
    super("com.tordevio.app.screens.ScreenTaskFragment", "members/com.tordevio.app.screens.ScreenTaskFragment", false, ScreenTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ScreenTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", ScreenTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ScreenTaskFragment.class, getClass().getClassLoader());
    // The superclass is requested by its members key, so only its field injection is linked, not a
    // provider for it.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", ScreenTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather the complete set of dependencies for the
   * injector.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are reported as members-injection dependencies and none as get bindings, since
    // construction itself takes no injected arguments.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override public ScreenTaskFragment get() {
    ScreenTaskFragment result = new ScreenTaskFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * as well as any inherited members.
   */
  @Override public void injectMembers(ScreenTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // The superclass members are injected after this class's own three fields.
    supertype.injectMembers(object);
  }

}
