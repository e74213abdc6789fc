package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class TodoCompletionsLoader$$InjectAdapter extends Binding<TodoCompletionsLoader> implements MembersInjector<TodoCompletionsLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public TodoCompletionsLoader$$InjectAdapter() {
    // With no provide key, the graph can only inject into loaders built elsewhere.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader", false, TodoCompletionsLoader.class);
  }

  @Override public void attach(Linker linker) {
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=" + "messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", TodoCompletionsLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TodoCompletionsLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", TodoCompletionsLoader.class, getClass().getClassLoader(), false, true);
  }

  /**
   * getBindings stays empty because nothing is needed for construction, only for filling fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(TodoCompletionsLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    // Superclass members are filled last, after this class's two fields.
    supertype.injectMembers(object);
  }
}
