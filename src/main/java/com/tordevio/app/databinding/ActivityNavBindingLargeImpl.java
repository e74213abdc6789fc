/*
 * Binds the navigation screen's view hierarchy into typed fields of ActivityNavBinding, but sets
 * no data on any view. The public constructor has mapBindings walk the root view and fill a
 * 49-slot array, putting each view whose id is in sViewsWithIds at that id's slot. The private
 * constructor casts the slots into the superclass fields, clears the root's tag and registers the
 * binding on the root. Dirty-flag state in mDirtyFlags is read and written only while synchronized
 * on this, and executeBindings resets it without touching any view.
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

public class ActivityNavBindingLargeImpl extends ActivityNavBinding {

  /**
   * No included layouts are declared, so mapBindings receives null for them.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  /**
   * Maps each view resource id to its slot in the bindings array; the static block fills it once.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  /**
   * The root RelativeLayout from slot 0, which has no entry in sViewsWithIds; it is kept only so
   * its tag can be cleared.
   */
  @NonNull
  private final RelativeLayout mboundView0;

  /**
   * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
   * invalidateAll narrows the value to 0x1.
   */
  private long mDirtyFlags = -1L;

  public ActivityNavBindingLargeImpl(@Nullable DataBindingComponent bindingComponent,
    @NonNull View root) {
    // The 49 slots are index 0 for the root plus the 48 ids numbered 1 to 48 in sViewsWithIds;
    // adding an id means raising this count.
    this(bindingComponent, root,
      mapBindings(bindingComponent, root, 49, sIncludes, sViewsWithIds));
  }

  private ActivityNavBindingLargeImpl(DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
    // The argument order must match ActivityNavBinding's constructor, and each index must match
    // sViewsWithIds. For example, R.id.compass is put at 29, so bindings[29] is cast to
    // CompassView as the first view argument. The 0 is the count of observable local fields, which
    // is why onFieldChange has nothing to watch.
    super(bindingComponent, root, 0
      , (CompassView) bindings[29]
      , (CoordinatorLayout) bindings[28]
      , (TextView) bindings[39]
      , (RelativeLayout) bindings[2]
      , (AutoCompleteTextView) bindings[4]
      , (ImageButton) bindings[3]
      , (TextView) bindings[12]
      , (AutoResizeTextView) bindings[13]
      , (TextView) bindings[21]
      , (TextView) bindings[20]
      , (LinearLayout) bindings[48]
      , (HorizontalScrollView) bindings[47]
      , (ImageView) bindings[7]
      , (RelativeLayout) bindings[19]
      , (LaneInfoView) bindings[22]
      , (FrameLayout) bindings[1]
      , (RelativeLayout) bindings[18]
      , (TextView) bindings[27]
      , (ImageView) bindings[24]
      , (AutoResizeTextView) bindings[26]
      , (RelativeLayout) bindings[38]
      , (RelativeLayout) bindings[5]
      , (RelativeLayout) bindings[6]
      , (TextView) bindings[35]
      , (RelativeLayout) bindings[33]
      , (ImageButton) bindings[37]
      , (Button) bindings[36]
      , (TextView) bindings[34]
      , (TextView) bindings[8]
      , (ImageView) bindings[25]
      , (ColoredProgressBar) bindings[30]
      , (TextView) bindings[15]
      , (TextView) bindings[16]
      , (TextView) bindings[17]
      , (ImageView) bindings[9]
      , (ImageButton) bindings[23]
      , (TextView) bindings[42]
      , (LinearLayout) bindings[41]
      , (LinearLayout) bindings[40]
      , (TextView) bindings[46]
      , (LinearLayout) bindings[44]
      , (TextView) bindings[45]
      , (TextView) bindings[43]
      , (TextView) bindings[10]
      , (FloatingActionButton) bindings[32]
      , (FrameLayout) bindings[31]
      , (AutoResizeTextView) bindings[11]
      , (LinearLayout) bindings[14]
    );
    this.mboundView0 = (RelativeLayout) bindings[0];
    // Drops the tag that mapBindings used to find this view, which leaves the view's tag free for
    // other uses.
    this.mboundView0.setTag(null);
    // Stores this binding on the root view so the library can find it from the view later.
    setRootTag(root);
    // Marks the binding dirty and schedules a rebind; it must run after every field is assigned.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads mDirtyFlags under the same lock that invalidateAll and executeBindings use to write
    // it.
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // One bit is enough because the layout binds no variables; requestRebind then schedules
      // executeBindings.
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }

  static {
    // Slot numbers run from 1 to 48 in a fixed order, and each one must stay in step with the
    // casts in the private constructor.
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.load_detail_container, 1);
    sViewsWithIds.put(R.id.destination_container, 2);
    sViewsWithIds.put(R.id.destination_submit, 3);
    sViewsWithIds.put(R.id.destination_input, 4);
    sViewsWithIds.put(R.id.navigation_container, 5);
    sViewsWithIds.put(R.id.options_container, 6);
    sViewsWithIds.put(R.id.icon_restrictions, 7);
    sViewsWithIds.put(R.id.restrictions_text, 8);
    sViewsWithIds.put(R.id.settings, 9);
    sViewsWithIds.put(R.id.start_label, 10);
    sViewsWithIds.put(R.id.start_text, 11);
    sViewsWithIds.put(R.id.end_label, 12);
    sViewsWithIds.put(R.id.end_text, 13);
    sViewsWithIds.put(R.id.summary_container, 14);
    sViewsWithIds.put(R.id.route_summary_dist, 15);
    sViewsWithIds.put(R.id.route_summary_time, 16);
    sViewsWithIds.put(R.id.route_summary_traffic, 17);
    sViewsWithIds.put(R.id.maneuver_container, 18);
    sViewsWithIds.put(R.id.lane_container, 19);
    sViewsWithIds.put(R.id.eta_label, 20);
    sViewsWithIds.put(R.id.eta, 21);
    sViewsWithIds.put(R.id.lane_info, 22);
    sViewsWithIds.put(R.id.speaker, 23);
    sViewsWithIds.put(R.id.maneuver_icon, 24);
    sViewsWithIds.put(R.id.road_icon, 25);
    sViewsWithIds.put(R.id.maneuver_text, 26);
    sViewsWithIds.put(R.id.maneuver_distance, 27);
    sViewsWithIds.put(R.id.coordinator_layout, 28);
    sViewsWithIds.put(R.id.compass, 29);
    sViewsWithIds.put(R.id.route_progress, 30);
    sViewsWithIds.put(R.id.startNavigationContainer, 31);
    sViewsWithIds.put(R.id.startNavigation, 32);
    sViewsWithIds.put(R.id.poi_info, 33);
    sViewsWithIds.put(R.id.poi_name, 34);
    sViewsWithIds.put(R.id.poi_address, 35);
    sViewsWithIds.put(R.id.poi_info_navigate, 36);
    sViewsWithIds.put(R.id.poi_info_cancel, 37);
    sViewsWithIds.put(R.id.navigation_bottom_container, 38);
    sViewsWithIds.put(R.id.current_road_name, 39);
    sViewsWithIds.put(R.id.speed_info_container, 40);
    sViewsWithIds.put(R.id.speed_container, 41);
    sViewsWithIds.put(R.id.speed, 42);
    sViewsWithIds.put(R.id.speed_units, 43);
    sViewsWithIds.put(R.id.speed_limit_container, 44);
    sViewsWithIds.put(R.id.speed_limit_label, 45);
    sViewsWithIds.put(R.id.speed_limit, 46);
    sViewsWithIds.put(R.id.hos_scroll, 47);
    sViewsWithIds.put(R.id.hos_container, 48);
  }
}
