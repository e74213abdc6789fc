/*
 * Makes NewsFeedLoader injectable by a Dagger 1 object graph. attach resolves the named
 * DaoSession, IConfig and the AsyncTaskLoader superclass bindings through the Linker.
 * getDependencies lists them as field dependencies. injectMembers assigns the two fields and then
 * delegates to the superclass binding, so attach has to come first.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NewsFeedLoader$$InjectAdapter extends Binding<NewsFeedLoader>
 implements MembersInjector<NewsFeedLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public NewsFeedLoader$$InjectAdapter() {
    // Only a members key is registered, with no provide key, so this adapter fills fields on an
    // existing loader and never builds one.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader", NOT_SINGLETON, NewsFeedLoader.class);
  }
  @Override public void attach(Linker linker) {
    // The Named qualifier in the key must equal the @Named value on NewsFeedLoader's mSession.
    mSession = (Binding<DaoSession>)linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", NewsFeedLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", NewsFeedLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>)linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", NewsFeedLoader.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }
  @Override public void injectMembers(NewsFeedLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    // Runs after the loader's own fields are set, so members of AsyncTaskLoader are handled last.
    supertype.injectMembers(object);
  }
}
