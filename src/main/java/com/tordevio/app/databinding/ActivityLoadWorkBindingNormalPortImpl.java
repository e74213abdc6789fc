/*
 * Binds the views of one layout whose root is a DrawerLayout and which holds an included map
 * layout, and hands its rebinding work to that included map binding. The constructor finds views
 * through sIncludes and sViewsWithIds, passes them to the base class, then marks everything dirty.
 * mDirtyFlags is guarded by synchronized(this) and records pending work: bit 0x1 when the included
 * map binding reports a change, bit 0x2 after invalidateAll. executeBindings clears these flags
 * and then runs the map binding's pending work.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordevio.app.R;

public  class ActivityLoadWorkBindingNormalPortImpl extends ActivityLoadWorkBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Nine binding slots: 0 is the DrawerLayout root, 1 is the LinearLayout holding the
        // include, 2 is the included map binding, and 3 to 8 are the views found by id below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        // The view in slot 1 contains one include, trip_planner_map, and its binding is stored in
        // slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"trip_planner_map"},
            new int[] {2},
            new int[] {R.layout.trip_planner_map});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.map_divider, 3);
        sViewsWithIds.put(R.id.map_spacer, 4);
        sViewsWithIds.put(R.id.details_layer, 5);
        sViewsWithIds.put(R.id.details_spacer, 6);
        sViewsWithIds.put(R.id.load_detail_container, 7);
        sViewsWithIds.put(R.id.animation_button, 8);
    }

    public ActivityLoadWorkBindingNormalPortImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityLoadWorkBindingNormalPortImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed fields, and slot 0 of those is mapSection, which
        // onFieldChange handles. The two null arguments leave those base fields null for this
        // layout.
        super(bindingComponent, root, 1
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[8]
            , null
            , (android.widget.LinearLayout) bindings[5]
            , (View) bindings[6]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , null
            , (View) bindings[7]
            , (android.view.View) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (TripPlannerMapBinding) bindings[2]
            , (android.view.View) bindings[4]
            );
        // Clears the tags mapBindings used to find these two views, which have no entry in
        // sViewsWithIds.
        this.drawerLayout.setTag(null);
        this.mapLayer.setTag(null);
        // Attaches this binding to the root view so it can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidation. Assigning instead of OR-ing drops a pending
                // 0x1, because a full rebind covers it.
                mDirtyFlags = 0x2L;
        }
        // The included binding is invalidated as well, because executeBindings only reaches it
        // through executeBindingsOn.
        mapSection.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here even when this binding's own
        // flags are zero.
        if (mapSection.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included map binding observes with the same lifecycle owner.
        mapSection.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the included mapSection binding, is observed. Any other id reports
        // no change.
        switch (localFieldId) {
            case 0 :
                return onChangeMapSection((TripPlannerMapBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMapSection(TripPlannerMapBinding MapSection, int fieldId) {
        // fieldId 0 means the whole object changed. Setting bit 0x1 and returning true asks the
        // base class to rebind, while other field ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the same lock the setters use, so a change that arrives
        // during the rebind sets fresh bits for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        executeBindingsOn(mapSection);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
