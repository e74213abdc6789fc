/*
 * Fills the six injected fields of an existing LoadManager from a Dagger object graph. The null
 * provide key and the "members/" key make this a members-only binding, so it never constructs a
 * LoadManager; LoadManager's constructor injects itself. The linker must call attach first, which
 * resolves one binding per field. getDependencies then reports those bindings to the graph.
 * injectMembers finally copies each binding's value into the matching field.
 */
package com.tordevio.sdk.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A Dagger Adapter for com.tordevio.sdk.loads.LoadManager.
 */
public final class LoadManager$$InjectAdapter extends Binding<LoadManager> implements MembersInjector<LoadManager> {
  /**
   * Each field holds the binding for the LoadManager field of the same name. They stay null until
   * attach runs, so calling injectMembers before attach throws a NullPointerException.
   */
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<ResourceManager> mResourceManager;
  private Binding<ConversationManager> mConversationManager;

  public LoadManager$$InjectAdapter() {
    super(null, "members/com.tordevio.sdk.loads.LoadManager", NOT_SINGLETON, LoadManager.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override public void attach(Linker linker) {
    // Each lookup uses the fully qualified type name as its key and names LoadManager as the class
    // requiring it. This adapter's class loader resolves the key.
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", LoadManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", LoadManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadManager.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", LoadManager.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependencies of my direct dependencies..
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go into injectMembersBindings and none into getBindings, because this
    // adapter injects fields and has no constructor dependencies.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(mConversationManager);
  }

  /**
   * Used internally to inject dependencies a instance.
   */
  @Override public void injectMembers(LoadManager object) {
    // Writes straight into the protected fields, which works because this adapter is in
    // LoadManager's package.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    object.mResourceManager = mResourceManager.get();
    object.mConversationManager = mConversationManager.get();
  }
}
