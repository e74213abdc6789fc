/*
 * Fills the fields of ActivitySettingsBinding from an activity_settings layout whose root is a
 * DrawerLayout and which has no drawer tab view. mapBindings places the views into a 7-slot array
 * using sViewsWithIds, and the private constructor casts those slots into the superclass fields.
 * The dirty flags follow a pattern guarded by a lock, and executeBindings sets no view.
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

public class ActivitySettingsBindingImpl extends ActivitySettingsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slots 1 to 6 hold the mapped ids; slot 0 is the DrawerLayout root, which has no id entry
    // here.
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.outer_container, 1);
    sViewsWithIds.put(R.id.update_container, 2);
    sViewsWithIds.put(R.id.update_time, 3);
    sViewsWithIds.put(R.id.settings_container, 4);
    sViewsWithIds.put(R.id.shadow, 5);
    sViewsWithIds.put(R.id.settings_progress, 6);
  }

  private long mDirtyFlags = -1L;

  public ActivitySettingsBindingImpl(@Nullable DataBindingComponent bindingComponent,
    @NonNull View root) {
    this(bindingComponent, root,
      mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private ActivitySettingsBindingImpl(DataBindingComponent bindingComponent, View root,
    Object[] bindings) {
    super(bindingComponent, root, 0
      , (DrawerLayout) bindings[0]
      , null
      , (RelativeLayout) bindings[1]
      , (FrameLayout) bindings[4]
      , (RelativeLayout) bindings[6]
      , (View) bindings[5]
      , (LinearLayout) bindings[2]
      , (TextView) bindings[3]
    );
    // Clears the DrawerLayout root's tag. setRootTag then ties this binding to root, and
    // invalidateAll schedules the first rebind.
    this.drawerLayout.setTag(null);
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
      // Only one flag bit is used since no variables exist; setVariable and onFieldChange never
      // set it.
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
