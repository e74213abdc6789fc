package com.tordevio.app.dashboard;

import com.tordevio.sdk.scanning.DocumentManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for TodoItemFragment.
 */
public final class TodoItemFragment$$InjectAdapter extends Binding<TodoItemFragment>
    implements Provider<TodoItemFragment>, MembersInjector<TodoItemFragment> {
  private Binding<DocumentManager> mDocumentManager;
  private Binding<DashboardFragment> supertype;

  public TodoItemFragment$$InjectAdapter() {
    // The third argument marks the binding as not a singleton, so every get call builds a new
    // fragment.
    super(
        "com.tordevio.app.dashboard.TodoItemFragment",
        "members/com.tordevio.app.dashboard.TodoItemFragment",
        false,
        TodoItemFragment.class);
  }

  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    this.mDocumentManager =
        (Binding<DocumentManager>)
            linker.requestBinding(
                "com.tordevio.sdk.scanning.DocumentManager",
                TodoItemFragment.class,
                getClass().getClassLoader());
    // The members key asks only for field injection of the superclass, not for a way to construct
    // it.
    this.supertype =
        (Binding<DashboardFragment>)
            linker.requestBinding(
                "members/com.tordevio.app.dashboard.DashboardFragment",
                TodoItemFragment.class,
                getClass().getClassLoader(),
                false,
                true);
  }

  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(this.mDocumentManager);
    injectMembersBindings.add(this.supertype);
  }

  public TodoItemFragment get() {
    TodoItemFragment result = new TodoItemFragment();
    injectMembers(result);
    return result;
  }

  public void injectMembers(TodoItemFragment object) {
    object.mDocumentManager = this.mDocumentManager.get();
    // The fragment's own field is set first, then the superclass binding fills the inherited
    // fields on the same object.
    supertype.injectMembers(object);
  }
}
