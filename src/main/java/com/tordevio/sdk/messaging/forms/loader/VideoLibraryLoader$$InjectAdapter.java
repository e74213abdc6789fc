/*
 * Wires a VideoLibraryLoader's fields through Dagger's runtime graph. attach resolves bindings by
 * key for the messaging-session DaoSession, the IConfig and the AsyncTaskLoader superclass.
 * getDependencies exposes them so the graph can link them, and injectMembers assigns the session
 * and config, then lets the superclass binding fill its own members. attach has to happen first.
 */
package com.tordevio.sdk.messaging.forms.loader;

import androidx.loader.content.AsyncTaskLoader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class VideoLibraryLoader$$InjectAdapter extends Binding<VideoLibraryLoader> implements MembersInjector<VideoLibraryLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;
  private Binding<AsyncTaskLoader> supertype;

  public VideoLibraryLoader$$InjectAdapter() {
    // Only a members key is given, so this binding injects into an existing loader and never
    // creates one.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader", false, VideoLibraryLoader.class);
  }

  @Override public void attach(Linker linker) {
    // The qualifier in the key ties this to the loader's @Named("messaging-session") field.
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=" + "messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", VideoLibraryLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", VideoLibraryLoader.class, getClass().getClassLoader());
    supertype = (Binding<AsyncTaskLoader>) linker.requestBinding("members/androidx.loader.content.AsyncTaskLoader", VideoLibraryLoader.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public void injectMembers(VideoLibraryLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
    // The superclass is injected after the two fields of this class.
    supertype.injectMembers(object);
  }
}
