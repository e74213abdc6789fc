/*
 * Binds the large-screen variant of activity_load_work, which has a drawer tab layout, the detail
 * container and the included map, but no animation button, dividers, spacers or map layer.
 * mapBindings walks the root once and fills a six-slot array. Views without ids are found by their
 * binding tags, views with ids through sViewsWithIds, and slot 4 holds the included map binding.
 * Dirty flags use two bits, 0x1 for a change in the map section and 0x2 for a full invalidation;
 * executeBindings clears them and rebinds the included map.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordevio.app.R;

public class ActivityLoadWorkBindingLargeImpl extends com.tordevio.app.databinding.ActivityLoadWorkBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots in total; setIncludes puts the trip_planner_map include inside the view in
        // slot 2 and its binding in slot 4.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(2, 
            new String[] {"trip_planner_map"},
            new int[] {4},
            new int[] {R.layout.trip_planner_map});
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with ids are found by id and stored in the given slots, here 3 and 5.
        sViewsWithIds.put(R.id.drawer_tab_layout, 3);
        sViewsWithIds.put(R.id.load_detail_container, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;

    public ActivityLoadWorkBindingLargeImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityLoadWorkBindingLargeImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the map section, which onFieldChange receives as local id 0.
        super(bindingComponent, root, 1
            , null /* animationButton */
            , null /* detailsDivider */
            , null /* detailsLayer */
            , null /* detailsSpacer */
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[5]
            , null /* mapDivider */
            , null /* mapLayer */
            , (com.tordevio.app.databinding.TripPlannerMapBinding) bindings[4]
            , null /* mapSpacer */
            );
        // Clearing the tags removes the markers that mapBindings used to find these views.
        this.drawerLayout.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        // Stores this binding on the root view so a later bind on that root can find it.
        setRootTag(root);
        // The field initializer set every flag, but this call replaces them with 0x2 and schedules
        // the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The full invalidation cascades to the included map.
        mapSection.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending work is reported if either this binding or the included map has flags set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mapSection.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarding keeps the included map tied to the same lifecycle owner as this binding.
        mapSection.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMapSection((com.tordevio.app.databinding.TripPlannerMapBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMapSection(com.tordevio.app.databinding.TripPlannerMapBinding MapSection, int fieldId) {
        // Only field id 0 marks the map section dirty with 0x1; other ids return false and request
        // nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the same lock used to set them, so a change arriving
        // during the pass sets them again for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(mapSection);
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): mapSection
        flag 1 (0x2L): null
    flag mapping end*/
}
