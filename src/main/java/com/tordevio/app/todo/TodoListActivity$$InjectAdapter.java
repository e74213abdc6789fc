package com.tordevio.app.todo;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class TodoListActivity$$InjectAdapter extends Binding<TodoListActivity> implements Provider<TodoListActivity>, MembersInjector<TodoListActivity> {
  private Binding<TodoManager> mTodoManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public TodoListActivity$$InjectAdapter() {
    // The provider key is the plain class name and the members key carries the members/ prefix.
    // NOT_SINGLETON keeps get from reusing an instance.
    super("com.tordevio.app.todo.TodoListActivity", "members/com.tordevio.app.todo.TodoListActivity", NOT_SINGLETON, TodoListActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mTodoManager = (Binding<TodoManager>) linker.requestBinding("com.tordevio.app.todo.TodoManager", TodoListActivity.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", TodoListActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", TodoListActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TodoListActivity.class, getClass().getClassLoader());
    // Only the parent class's field injection is requested, not a way to construct it.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", TodoListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings are needed only for field injection, so the get-dependency set is left
    // untouched.
    injectMembersBindings.add(mTodoManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TodoListActivity get() {
    TodoListActivity result = new TodoListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TodoListActivity object) {
    object.mTodoManager = mTodoManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    // The parent's fields are filled after this class's own.
    supertype.injectMembers(object);
  }

}
