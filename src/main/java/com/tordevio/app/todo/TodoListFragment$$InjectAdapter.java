package com.tordevio.app.todo;

import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that provides {@link TodoListFragment} instances and injects their members.
 */
public final class TodoListFragment$$InjectAdapter extends Binding<TodoListFragment> implements Provider<TodoListFragment>, MembersInjector<TodoListFragment> {
  /**
   * The four binding fields stay null until attach resolves them through the Linker.
   */
  private Binding<TodoManager> mTodoManager;
  private Binding<DocumentManager> mDocumentManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingFragment> supertype;

  public TodoListFragment$$InjectAdapter() {
    // The first key lets the graph provide whole fragments and the "members/" key lets it inject
    // existing ones; NOT_SINGLETON means each get() builds a new fragment.
    super("com.tordevio.app.todo.TodoListFragment", "members/com.tordevio.app.todo.TodoListFragment", NOT_SINGLETON, TodoListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mTodoManager = (Binding<TodoManager>) linker.requestBinding("com.tordevio.app.todo.TodoManager", TodoListFragment.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", TodoListFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TodoListFragment.class, getClass().getClassLoader());
    // The "members/" key asks for the supertype's field injector rather than a provider of
    // InjectingFragment instances.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", TodoListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather the complete list of members that must be
   * injected as a part of the {@link #injectMembers} operation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set because they are used only for field injection,
    // including during get().
    injectMembersBindings.add(mTodoManager);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TodoListFragment get() {
    TodoListFragment result = new TodoListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TodoListFragment object) {
    object.mTodoManager = mTodoManager.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mConfig = mConfig.get();
    // Superclass fields are injected after this class's own three fields are set.
    supertype.injectMembers(object);
  }

}
