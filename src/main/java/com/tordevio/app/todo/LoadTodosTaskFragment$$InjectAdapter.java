/*
 * Supplies LoadTodosTaskFragment instances and fills their injected fields for Dagger. attach
 * looks up one binding per dependency by key string through the Linker, and getDependencies
 * reports all of them as members-injection dependencies. injectMembers copies each binding's
 * current value into the fragment and then hands it to the InjectingFragment members binding. get
 * builds a fragment with the no-argument constructor and injects it, so attach must run before get
 * or injectMembers, because until then every binding field is null.
 */
package com.tordevio.app.todo;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class LoadTodosTaskFragment$$InjectAdapter extends Binding<LoadTodosTaskFragment> implements Provider<LoadTodosTaskFragment>, MembersInjector<LoadTodosTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<TodoManager> mTodoManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public LoadTodosTaskFragment$$InjectAdapter() {
    // The first key is used to provide instances and the second, with the members/ prefix, to
    // inject fields. NOT_SINGLETON means each get call builds a new fragment.
    super("com.tordevio.app.todo.LoadTodosTaskFragment", "members/com.tordevio.app.todo.LoadTodosTaskFragment", NOT_SINGLETON, LoadTodosTaskFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadTodosTaskFragment.class, getClass().getClassLoader());
    mTodoManager = (Binding<TodoManager>) linker.requestBinding("com.tordevio.app.todo.TodoManager", LoadTodosTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadTodosTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadTodosTaskFragment.class, getClass().getClassLoader());
    // Requested under the parent's members key, so that only field injection for InjectingFragment
    // is looked up, not a way to construct it.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", LoadTodosTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency is listed as members-only, and none as a get dependency, because all are
    // assigned to fields after construction.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mTodoManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadTodosTaskFragment get() {
    LoadTodosTaskFragment result = new LoadTodosTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadTodosTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mTodoManager = mTodoManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // The parent class's fields are filled after this class's four fields.
    supertype.injectMembers(object);
  }

}
