/*
 * Lets the dependency-injection framework build an UploadService and fill its injected fields.
 * attach asks the Linker for one binding per dependency, keyed by the same type and qualifier
 * strings the service's fields declare, plus the members binding of InjectingService.
 * getDependencies reports those bindings so the graph can check them before use. get calls the
 * no-argument constructor and then injectMembers, which reads each binding into its matching field
 * and hands the object to the supertype binding.
 */
package com.tordevio.sdk.scanning;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Each binding field stays null until attach runs, so get and injectMembers rely on the Linker
 * calling attach first.
 */
public final class UploadService$$InjectAdapter extends Binding<UploadService> implements Provider<UploadService>, MembersInjector<UploadService> {
  private Binding<Lazy<DocumentManager>> mDocumentManager;
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<AuthManager> mAuthManager;
  private Binding<Class> mProgressActivity;
  private Binding<InjectingService> supertype;

  public UploadService$$InjectAdapter() {
    // The first key serves requests for new instances and the second serves field injection of
    // existing ones; NOT_SINGLETON makes every get build a new service.
    super("com.tordevio.sdk.scanning.UploadService", "members/com.tordevio.sdk.scanning.UploadService", NOT_SINGLETON, UploadService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key names dagger.Lazy, so the service gets a handle whose DocumentManager is resolved on
    // its first get() rather than during injection.
    mDocumentManager = (Binding<Lazy<DocumentManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentManager>", UploadService.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", UploadService.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", UploadService.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", UploadService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", UploadService.class, getClass().getClassLoader());
    mAuthManager = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", UploadService.class, getClass().getClassLoader());
    // The key carries the Named qualifier, so only the Class bound as progress-activity can
    // satisfy mProgressActivity.
    mProgressActivity = (Binding<Class>) linker.requestBinding("@javax.inject.Named(value=progress-activity)/java.lang.Class", UploadService.class, getClass().getClassLoader());
    // The members key makes this binding fill the fields InjectingService declares, without
    // building a second object.
    supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", UploadService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All bindings go to the members set because they serve field injection; getBindings stays
    // empty since the constructor takes no arguments.
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mAuthManager);
    injectMembersBindings.add(mProgressActivity);
    injectMembersBindings.add(supertype);
  }

  @Override
  public UploadService get() {
    UploadService result = new UploadService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(UploadService object) {
    object.mDocumentManager = mDocumentManager.get();
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mAuthManager = mAuthManager.get();
    object.mProgressActivity = mProgressActivity.get();
    // Runs after the subclass fields are set, so InjectingService's own fields are filled last.
    supertype.injectMembers(object);
  }

}
