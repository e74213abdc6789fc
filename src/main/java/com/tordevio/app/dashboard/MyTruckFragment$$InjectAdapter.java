package com.tordevio.app.dashboard;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.mytruck.TruckManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-type binder injectable member injecting dependencies into a subtype of
 * MembersInjector<T>. This interface's {@link #injectMembers} method must be
 * invoked by its delegate type's {@link MembersInjector#injectMembers} method
 * to support members injection of subclasses.
 */
public final class MyTruckFragment$$InjectAdapter extends Binding<MyTruckFragment> implements Provider<MyTruckFragment>, MembersInjector<MyTruckFragment> {
  private Binding<TruckManager> mTruckManager;
  private Binding<ImageLoader> mImageLoader;
  private Binding<DashboardFragment> supertype;

  public MyTruckFragment$$InjectAdapter() {
    // The provide key is the class name and the members key adds the "members/" prefix. The false
    // marks this binding as not a singleton.
    super("com.tordevio.app.dashboard.MyTruckFragment", "members/com.tordevio.app.dashboard.MyTruckFragment", false, MyTruckFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mTruckManager = (Binding<TruckManager>) linker.requestBinding("com.tordevio.app.mytruck.TruckManager", MyTruckFragment.class, getClass().getClassLoader());
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", MyTruckFragment.class, getClass().getClassLoader());
    // DashboardFragment is requested by its members key so that its injected fields are filled as
    // well. The trailing flags do not require it to declare injections of its own.
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", MyTruckFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies. 
   * For the type hierarchy of a binding, all dependencies are aggregated in a single call to this method, in 
   * the order Sub type -> Super type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three dependencies are members-injection dependencies, since the fragment is built with
    // its no-arg constructor.
    injectMembersBindings.add(mTruckManager);
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MyTruckFragment get() {
    MyTruckFragment result = new MyTruckFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MyTruckFragment object) {
    // This class's two fields are set first and then the supertype's fields, in the same
    // sub-to-super order as getDependencies.
    object.mTruckManager = mTruckManager.get();
    object.mImageLoader = mImageLoader.get();
    supertype.injectMembers(object);
  }

}
