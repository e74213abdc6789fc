/*
 * Fills ActivitySettingsBinding from an activity_settings layout that, unlike the one
 * ActivitySettingsBindingImpl reads, contains a drawer tab view and an extra RelativeLayout at
 * slot 1. mapBindings fills a 9-slot array, and the private constructor casts the slots into the
 * superclass fields and keeps slot 1 in mboundView1. Dirty-flag handling matches the other
 * bindings, and executeBindings updates no view.
 */
package com.tordevio.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.R;

public class ActivitySettingsBindingLargeImpl extends ActivitySettingsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    // Numbering starts at 2 because slot 0 is the DrawerLayout root and slot 1 is the
    // RelativeLayout kept in mboundView1; neither is listed here.
    sViewsWithIds.put(R.id.drawer_tab_layout, 2);
    sViewsWithIds.put(R.id.outer_container, 3);
    sViewsWithIds.put(R.id.update_container, 4);
    sViewsWithIds.put(R.id.update_time, 5);
    sViewsWithIds.put(R.id.settings_container, 6);
    sViewsWithIds.put(R.id.shadow, 7);
    sViewsWithIds.put(R.id.settings_progress, 8);
  }

  @NonNull
  private final RelativeLayout mboundView1;

  private long mDirtyFlags = -1L;

  public ActivitySettingsBindingLargeImpl(@Nullable DataBindingComponent bindingComponent,
    @NonNull View root) {
    this(bindingComponent, root,
      mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivitySettingsBindingLargeImpl(DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
    super(bindingComponent, root, 0
      , (DrawerLayout) bindings[0]
      , (View) bindings[2]
      , (RelativeLayout) bindings[3]
      , (FrameLayout) bindings[6]
      , (RelativeLayout) bindings[8]
      , (View) bindings[7]
      , (LinearLayout) bindings[4]
      , (TextView) bindings[5]
    );
    this.drawerLayout.setTag(null);
    // Held only so its tag can be cleared; no binding expression writes to it.
    this.mboundView1 = (RelativeLayout) bindings[1];
    this.mboundView1.setTag(null);
    // Must follow the field assignments, since invalidateAll schedules a rebind of this object.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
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
      // A single bit marks the pending rebind, because setVariable and onFieldChange never add
      // others.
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
}
