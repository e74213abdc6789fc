/*
 * Holds typed references to the views of the activity_load_work layout and builds them through
 * Android data binding. Fields marked Nullable are null in layout variants that lack that view,
 * while NonNull ones are present in every variant. The concrete subclasses pass the views found
 * for their variant into the protected constructor. The static inflate and bind methods return
 * whichever subclass data binding picks for the current configuration, and the overloads without a
 * component use the default one from DataBindingUtil.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordevio.app.R;

public abstract class ActivityLoadWorkBinding extends androidx.databinding.ViewDataBinding {
  @Nullable
  public final com.google.android.material.floatingactionbutton.FloatingActionButton
      animationButton;

  @Nullable public final android.view.View detailsDivider;

  @Nullable public final android.widget.LinearLayout detailsLayer;

  @Nullable public final android.view.View detailsSpacer;

  @NonNull public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

  @Nullable public final android.view.View drawerTabLayout;

  @NonNull public final android.view.View loadDetailContainer;

  @Nullable public final android.view.View mapDivider;

  @Nullable public final android.widget.LinearLayout mapLayer;

  /**
   * Binding of the included trip_planner_map layout rather than a plain view.
   */
  @NonNull public final TripPlannerMapBinding mapSection;

  @Nullable public final android.view.View mapSpacer;

  protected ActivityLoadWorkBinding(
      Object _bindingComponent,
      View _root,
      int _localFieldCount,
      com.google.android.material.floatingactionbutton.FloatingActionButton animationButton,
      android.view.View detailsDivider,
      android.widget.LinearLayout detailsLayer,
      android.view.View detailsSpacer,
      androidx.drawerlayout.widget.DrawerLayout drawerLayout,
      android.view.View drawerTabLayout,
      android.view.View loadDetailContainer,
      android.view.View mapDivider,
      android.widget.LinearLayout mapLayer,
      TripPlannerMapBinding mapSection,
      android.view.View mapSpacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationButton = animationButton;
    this.detailsDivider = detailsDivider;
    this.detailsLayer = detailsLayer;
    this.detailsSpacer = detailsSpacer;
    this.drawerLayout = drawerLayout;
    this.drawerTabLayout = drawerTabLayout;
    this.loadDetailContainer = loadDetailContainer;
    this.mapDivider = mapDivider;
    this.mapLayer = mapLayer;
    this.mapSection = mapSection;
    // Registers the included map binding as a child so lifecycle and rebind work reach it; it
    // reads this.mapSection, so it must follow that assignment.
    setContainedBinding(this.mapSection);
    this.mapSpacer = mapSpacer;
  }

  @NonNull
  public static ActivityLoadWorkBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; root and attachToRoot keep their usual LayoutInflater meaning.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static ActivityLoadWorkBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ActivityLoadWorkBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_load_work, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static ActivityLoadWorkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static ActivityLoadWorkBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller adds the root view itself.
    return (ActivityLoadWorkBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.activity_load_work, null, false, bindingComponent);
  }
  public static ActivityLoadWorkBinding bind(@NonNull android.view.View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static ActivityLoadWorkBinding bind(@NonNull android.view.View view,
      @Nullable Object bindingComponent) {
    // Binds an already inflated view; the layout id lets data binding check the view and choose
    // the matching subclass.
    return (ActivityLoadWorkBinding)bind(bindingComponent, view, R.layout.activity_load_work);
  }
}
