/*
 * Concrete binding for activity_nav that wires views and applies no binding expressions. The
 * static sViewsWithIds table tells mapBindings which slot each view with an id goes into. The
 * constructor casts those slots into the base class's typed fields, keeps the root privately, and
 * starts with everything dirty. No fields are observed and no variables are stored, so
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear a single dirty
 * bit.
 */
package com.tordevio.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.tordevio.app.navigation.AutoResizeTextView;
import com.tordevio.app.navigation.CompassView;
import com.tordevio.app.navigation.LaneInfoView;
import com.tordevio.sdk.util.view.ColoredProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActivityNavBindingImpl extends ActivityNavBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Null because this layout has no include tags to map.
    sIncludes = null;
    // Each id maps to a slot in the bindings array. Slot 0 is the root, so the ids fill slots 1 to
    // 47 and mapBindings needs 48 slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.destination_container, 1);
    sViewsWithIds.put(R.id.destination_submit, 2);
    sViewsWithIds.put(R.id.destination_input, 3);
    sViewsWithIds.put(R.id.navigation_container, 4);
    sViewsWithIds.put(R.id.options_container, 5);
    sViewsWithIds.put(R.id.icon_restrictions, 6);
    sViewsWithIds.put(R.id.restrictions_text, 7);
    sViewsWithIds.put(R.id.settings, 8);
    sViewsWithIds.put(R.id.start_label, 9);
    sViewsWithIds.put(R.id.start_text, 10);
    sViewsWithIds.put(R.id.end_label, 11);
    sViewsWithIds.put(R.id.end_text, 12);
    sViewsWithIds.put(R.id.summary_container, 13);
    sViewsWithIds.put(R.id.route_summary_dist, 14);
    sViewsWithIds.put(R.id.route_summary_time, 15);
    sViewsWithIds.put(R.id.route_summary_traffic, 16);
    sViewsWithIds.put(R.id.maneuver_container, 17);
    sViewsWithIds.put(R.id.lane_container, 18);
    sViewsWithIds.put(R.id.eta_label, 19);
    sViewsWithIds.put(R.id.eta, 20);
    sViewsWithIds.put(R.id.lane_info, 21);
    sViewsWithIds.put(R.id.speaker, 22);
    sViewsWithIds.put(R.id.maneuver_icon, 23);
    sViewsWithIds.put(R.id.road_icon, 24);
    sViewsWithIds.put(R.id.maneuver_text, 25);
    sViewsWithIds.put(R.id.maneuver_distance, 26);
    sViewsWithIds.put(R.id.coordinator_layout, 27);
    sViewsWithIds.put(R.id.compass, 28);
    sViewsWithIds.put(R.id.route_progress, 29);
    sViewsWithIds.put(R.id.startNavigationContainer, 30);
    sViewsWithIds.put(R.id.startNavigation, 31);
    sViewsWithIds.put(R.id.poi_info, 32);
    sViewsWithIds.put(R.id.poi_name, 33);
    sViewsWithIds.put(R.id.poi_address, 34);
    sViewsWithIds.put(R.id.poi_info_navigate, 35);
    sViewsWithIds.put(R.id.poi_info_cancel, 36);
    sViewsWithIds.put(R.id.navigation_bottom_container, 37);
    sViewsWithIds.put(R.id.current_road_name, 38);
    sViewsWithIds.put(R.id.speed_info_container, 39);
    sViewsWithIds.put(R.id.speed_container, 40);
    sViewsWithIds.put(R.id.speed, 41);
    sViewsWithIds.put(R.id.speed_units, 42);
    sViewsWithIds.put(R.id.speed_limit_container, 43);
    sViewsWithIds.put(R.id.speed_limit_label, 44);
    sViewsWithIds.put(R.id.speed_limit, 45);
    sViewsWithIds.put(R.id.hos_scroll, 46);
    sViewsWithIds.put(R.id.hos_container, 47);
  }
  /**
   * The root RelativeLayout from slot 0. It has no entry in sViewsWithIds and no public field in
   * the base class.
   */
  @NonNull
  private final RelativeLayout mboundView0;
  // dirty flag
  private long mDirtyFlags = -1L;

  public ActivityNavBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 48 is the slot count: the root plus the 47 ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
  }

  private ActivityNavBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The local field count is 0 because nothing is observed. Arguments follow the base
    // constructor's parameter order, not slot order, and the null fills loadDetailContainer, which
    // has no entry in sViewsWithIds.
    super(bindingComponent, root, 0, (CompassView) bindings[28],
        (CoordinatorLayout) bindings[27], (TextView) bindings[38],
        (RelativeLayout) bindings[1], (AutoCompleteTextView) bindings[3],
        (ImageButton) bindings[2], (TextView) bindings[11],
        (AutoResizeTextView) bindings[12], (TextView) bindings[20],
        (TextView) bindings[19], (LinearLayout) bindings[47],
        (HorizontalScrollView) bindings[46], (ImageView) bindings[6],
        (RelativeLayout) bindings[18], (LaneInfoView) bindings[21], null,
        (RelativeLayout) bindings[17], (TextView) bindings[26],
        (ImageView) bindings[23], (AutoResizeTextView) bindings[25],
        (RelativeLayout) bindings[37], (RelativeLayout) bindings[4],
        (RelativeLayout) bindings[5], (TextView) bindings[34],
        (RelativeLayout) bindings[32], (ImageButton) bindings[36],
        (Button) bindings[35], (TextView) bindings[33], (TextView) bindings[7],
        (ImageView) bindings[24], (ColoredProgressBar) bindings[29],
        (TextView) bindings[14], (TextView) bindings[15],
        (TextView) bindings[16], (ImageView) bindings[8],
        (ImageButton) bindings[22], (TextView) bindings[41],
        (LinearLayout) bindings[40], (LinearLayout) bindings[39],
        (TextView) bindings[45], (LinearLayout) bindings[43],
        (TextView) bindings[44], (TextView) bindings[42],
        (TextView) bindings[9], (FloatingActionButton) bindings[31],
        (FrameLayout) bindings[30], (AutoResizeTextView) bindings[10],
        (LinearLayout) bindings[13]);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // Clears the tag that let mapBindings find the root. setRootTag then attaches this binding to
    // root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x1 is the only flag. invalidateAll sets it, and requestRebind schedules executeBindings,
      // which clears it.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Nonzero means invalidateAll has run since the last executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for every variableId and stores nothing.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Has no cases because the local field count is 0, so no observed field can report a change.
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Clearing the flags under the lock ends the pending state. With no bound expressions, nothing
    // else is applied.
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
}
