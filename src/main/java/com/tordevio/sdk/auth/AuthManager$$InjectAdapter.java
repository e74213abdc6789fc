/*
 * Lets the object graph fill the four @Inject fields of an AuthManager that already exists. It
 * never supplies an AuthManager itself, because the provide key passed up is null and only a
 * members key is given. The linker calls attach first, which looks up a binding for each field
 * type by its class-name key. getDependencies then reports those bindings so they get linked too.
 * injectMembers copies each binding's value into the matching field.
 */
package com.tordevio.sdk.auth;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class AuthManager$$InjectAdapter extends Binding<AuthManager> implements MembersInjector<AuthManager> {
  private Binding<IConfig> mConfig;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<SessionManager> mSessionManager;

  public AuthManager$$InjectAdapter() {
    super(null, "members/com.tordevio.sdk.auth.AuthManager", false, AuthManager.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", AuthManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", AuthManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", AuthManager.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", AuthManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
  }

  /**
   * Reached from AuthManager's constructor through inject(this), so the fields are set before that
   * constructor returns.
   */
  @Override public void injectMembers(AuthManager object) {
    object.mConfig = mConfig.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
  }
}
