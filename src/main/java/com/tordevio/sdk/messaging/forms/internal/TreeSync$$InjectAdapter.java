package com.tordevio.sdk.messaging.forms.internal;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A binding for {@code com.tordevio.sdk.messaging.forms.internal.TreeSync}'s members.
 *
 * Note: This class was generated using Dagger's ProGuard-safe code generation.
 */
public final class TreeSync$$InjectAdapter extends Binding<TreeSync> implements MembersInjector<TreeSync> {
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<DaoSession> mSession;

  public TreeSync$$InjectAdapter() {
    // Member-only binding with no singleton scope: each TreeSync gets fresh field values from the
    // graph.
    super(null, "members/com.tordevio.sdk.messaging.forms.internal.TreeSync", NOT_SINGLETON, TreeSync.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", TreeSync.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", TreeSync.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", TreeSync.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>)linker.requestBinding("com.android.volley.RequestQueue", TreeSync.class, getClass().getClassLoader());
    // The key carries the @Named qualifier, so it must match the provider's name exactly, or
    // linking fails for this DaoSession.
    mSession = (Binding<DaoSession>)linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.dao.DaoSession", TreeSync.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding for the injectable dependencies for the object graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // Every field binding is a member dependency and none is a constructor dependency, since
    // TreeSync is built by hand and injected afterwards.
    injectMembers.add(mSessionManager);
    injectMembers.add(mConfig);
    injectMembers.add(mEventBus);
    injectMembers.add(mRequestQueue);
    injectMembers.add(mSession);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its injectable dependencies.
   */
  @Override
  public void injectMembers(TreeSync object) {
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mSession = mSession.get();
  }
}
