package com.tordevio.app.todo;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A binding that injects the members of {@code com.tordevio.app.todo.TodoManager}.
 */
public final class TodoManager$$InjectAdapter extends Binding<TodoManager> implements MembersInjector<TodoManager> {
  /**
   * Each field is null until attach runs; injectMembers depends on attach having been called
   * first.
   */
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<ResourceManager> mResourceManager;

  public TodoManager$$InjectAdapter() {
    super(null, "members/com.tordevio.app.todo.TodoManager", NOT_SINGLETON, TodoManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", TodoManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", TodoManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", TodoManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TodoManager.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", TodoManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather the complete list of members that must be
   * injected as a part of the {@link #injectMembers} operation.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five are members-only dependencies, because this binding never provides instances.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mResourceManager);
  }

  @Override
  public void injectMembers(TodoManager object) {
    // Each value comes from whatever binding the graph resolved for that type; the scope of those
    // values is set outside this class.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    object.mResourceManager = mResourceManager.get();
  }

}
