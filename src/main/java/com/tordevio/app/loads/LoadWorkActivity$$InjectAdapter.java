/*
 * Provides LoadWorkActivity instances for Dagger and fills its six injected fields: LoadManager,
 * SearchManager, EventBus, the Volley RequestQueue, RouteLogManager and WorkflowManager. attach
 * resolves a binding for each field by its fully qualified type name, plus a members-only binding
 * for InjectingActionBarDrawerActivity. getDependencies reports all seven as members-injection
 * dependencies so the linker resolves them before use. get creates the activity with its
 * no-argument constructor and calls injectMembers. injectMembers sets the fields in declaration
 * order and then defers to the superclass binding. attach must run before get or injectMembers,
 * because every binding field starts null.
 */
package com.tordevio.app.loads;

import com.android.volley.RequestQueue;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/** A binding to inject LoadWorkActivity fields */
public final class LoadWorkActivity$$InjectAdapter extends Binding<LoadWorkActivity>
    implements Provider<LoadWorkActivity>, MembersInjector<LoadWorkActivity> {

  private Binding<LoadManager> mLoadManager;
  private Binding<SearchManager> mSearchManager;
  private Binding<EventBus> mEventBus;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<RouteLogManager> mRouteLogManager;
  private Binding<WorkflowManager> mWorkflowManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  /**
   * The provide key is the class name, the members key carries the "members/" prefix, and false
   * means no single shared instance is kept.
   */
  public LoadWorkActivity$$InjectAdapter() {
    super(
        "com.tordevio.app.loads.LoadWorkActivity",
        "members/com.tordevio.app.loads.LoadWorkActivity",
        false,
        LoadWorkActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup records LoadWorkActivity as the requiring class and uses this adapter's class
    // loader.
    mLoadManager =
        (Binding<LoadManager>)
            linker.requestBinding(
                "com.tordevio.sdk.loads.LoadManager",
                LoadWorkActivity.class,
                getClass().getClassLoader());

    mSearchManager =
        (Binding<SearchManager>)
            linker.requestBinding(
                "com.tordevio.app.navigation.SearchManager",
                LoadWorkActivity.class,
                getClass().getClassLoader());

    mEventBus =
        (Binding<EventBus>)
            linker.requestBinding(
                "de.greenrobot.event.EventBus",
                LoadWorkActivity.class,
                getClass().getClassLoader());

    mRequestQueue =
        (Binding<RequestQueue>)
            linker.requestBinding(
                "com.android.volley.RequestQueue",
                LoadWorkActivity.class,
                getClass().getClassLoader());

    mRouteLogManager =
        (Binding<RouteLogManager>)
            linker.requestBinding(
                "com.tordevio.app.navigation.RouteLogManager",
                LoadWorkActivity.class,
                getClass().getClassLoader());

    mWorkflowManager =
        (Binding<WorkflowManager>)
            linker.requestBinding(
                "com.tordevio.app.loads.workflow.WorkflowManager",
                LoadWorkActivity.class,
                getClass().getClassLoader());

    // The trailing false and true relax the linker's checks for the superclass, which may declare
    // no injected fields of its own.
    supertype =
        (Binding<InjectingActionBarDrawerActivity>)
            linker.requestBinding(
                "members/com.tordevio.app.InjectingActionBarDrawerActivity",
                LoadWorkActivity.class,
                getClass().getClassLoader(),
                false,
                true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the members-injection set and none into the provision set.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mSearchManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mRouteLogManager);
    injectMembersBindings.add(mWorkflowManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadWorkActivity get() {
    // The activity is built directly with its constructor, so only the injected fields are set
    // here.
    LoadWorkActivity result = new LoadWorkActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadWorkActivity object) {
    // Each field takes whatever its binding's get returns at the time of injection.
    object.mLoadManager = mLoadManager.get();
    object.mSearchManager = mSearchManager.get();
    object.mEventBus = mEventBus.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mRouteLogManager = mRouteLogManager.get();
    object.mWorkflowManager = mWorkflowManager.get();
    // The superclass members are filled last, after all six fields.
    supertype.injectMembers(object);
  }
}
