package com.tordevio.sdk.scanning;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A provider for {@link DocumentManager} that uses explicit bindings.
 */
public final class DocumentManager$$InjectAdapter extends Binding<DocumentManager>
    implements MembersInjector<DocumentManager> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<SessionManager> mSessionManager;
  public DocumentManager$$InjectAdapter() {
    // The "members/" key and the false flag register this as an injector of an existing instance,
    // which DocumentManager's constructor uses on itself.
    super(null, "members/com.tordevio.sdk.scanning.DocumentManager",
        false, DocumentManager.class);
  }

  /**
   * Link this Provider to its bindings. Linking creates all of the object graph
   * edges so no further mutation of this Provider is allowed after calling this
   * method.
   */
  @Override public void attach(Linker linker) {
    // The keys are the fully qualified type names. Each must match a provider in the object graph
    // or linking fails.
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", DocumentManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", DocumentManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", DocumentManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DocumentManager.class, getClass().getClassLoader());
  }

  /**
   * Return the fully-linked binding so that its dependencies can be bound.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the given
   * instance, satisfying its' dependencies.
   */
  @Override public void injectMembers(DocumentManager object) {
    // Assigns directly to protected fields, which works because this adapter is in the same
    // package.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
  }

}
