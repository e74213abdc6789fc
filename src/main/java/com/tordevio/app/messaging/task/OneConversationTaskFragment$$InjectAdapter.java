/*
 * Supplies and field-injects OneConversationTaskFragment objects inside Dagger's graph. attach
 * looks up bindings for the config, conversation manager, event bus and InjectingFragment members,
 * and the binding fields stay null until it has run. getDependencies hands those four to the graph
 * as member dependencies. get constructs a fragment with the no-argument constructor and passes it
 * to injectMembers, which sets the three fields and then has the superclass binding inject the
 * rest.
 */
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
 * A binding representing a constructor.
 */
public final class OneConversationTaskFragment$$InjectAdapter extends Binding<OneConversationTaskFragment>
    implements Provider<OneConversationTaskFragment>, MembersInjector<OneConversationTaskFragment> {
  /**
   * Each binding feeds the fragment field of the same name and is found by its fully qualified
   * type name.
   */
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public OneConversationTaskFragment$$InjectAdapter() {
    // The first key provides the type and the second, with the members/ prefix, injects its
    // fields; false means no singleton, so every get() creates a new fragment.
    super("com.tordevio.app.messaging.task.OneConversationTaskFragment", "members/com.tordevio.app.messaging.task.OneConversationTaskFragment", false, OneConversationTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", OneConversationTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", OneConversationTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", OneConversationTaskFragment.class, getClass().getClassLoader());
    // This requests only InjectingFragment's member injection, which injectMembers uses last.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", OneConversationTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve bindings for this object's injectable,
   * bindable dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor needs no injected arguments, so getBindings is left empty.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public OneConversationTaskFragment get() {
    OneConversationTaskFragment result = new OneConversationTaskFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members/fields etc.
   */
  @Override
  public void injectMembers(OneConversationTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }
}
