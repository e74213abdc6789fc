/*
 * Supplies field injection for a VideoLoader through Dagger's linker. attach requests the named
 * DaoSession, the IConfig and the superclass members binding, getDependencies returns the three
 * for linking, and injectMembers writes the session and config into the loader before delegating
 * to the superclass binding. The bindings are null until attach has run.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class VideoLoader$$InjectAdapter extends Binding<VideoLoader> implements MembersInjector<VideoLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public VideoLoader$$InjectAdapter() {
    // No provide key: this binding fills fields of an existing VideoLoader but cannot create one.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.VideoLoader", false, VideoLoader.class);
  }

  @Override public void attach(Linker linker) {
    // Must match the loader's @Named("messaging-session") qualifier exactly.
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=" + "messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", VideoLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", VideoLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", VideoLoader.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(VideoLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }
}
