/*
 * Makes NewsItemLoader injectable by a Dagger 1 object graph. attach asks the Linker for the named
 * DaoSession, IConfig and AsyncTaskLoader superclass bindings. getDependencies declares all three
 * as field dependencies. injectMembers sets mSession and mConfig and then passes the object to the
 * superclass binding, so it depends on attach having run.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NewsItemLoader$$InjectAdapter extends Binding<NewsItemLoader>
 implements MembersInjector<NewsItemLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public NewsItemLoader$$InjectAdapter() {
    // The members/ key with a null provide key limits this binding to injecting fields of an
    // instance made elsewhere.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.NewsItemLoader", NOT_SINGLETON, NewsItemLoader.class);
  }
  @Override public void attach(Linker linker) {
    // The key includes the Named qualifier, so it must stay in step with
    // @Named("messaging-session") on the loader.
    mSession = (Binding<DaoSession>)linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", NewsItemLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", NewsItemLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>)linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", NewsItemLoader.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }
  @Override public void injectMembers(NewsItemLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    // Superclass members are injected after the loader's own fields.
    supertype.injectMembers(object);
  }
}
