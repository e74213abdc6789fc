/*
 * Binds the normal landscape variant of activity_load_work, which has the animation button and the
 * detail and map layers with their dividers and spacers, but no drawer tab layout. mapBindings
 * fills a ten-slot array from one walk of the root. Slots 0 and 1 are tagged views without ids,
 * slot 2 is the included map binding, and slots 3 to 9 are views found by id. The dirty flags work
 * as in the large variant: 0x1 marks a map section change, 0x2 a full invalidation, and
 * executeBindings clears both before rebinding the map.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordevio.app.R;

public class ActivityLoadWorkBindingNormalLandImpl extends com.tordevio.app.databinding.ActivityLoadWorkBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Ten slots; the include sits inside the LinearLayout in slot 1, which becomes mapLayer,
        // and its binding goes to slot 2.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, 
            new String[] {"trip_planner_map"},
            new int[] {2},
            new int[] {R.layout.trip_planner_map});
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id maps to the slot the constructor reads, for example animation_button to slot 9
        // and details_layer to slot 3.
        sViewsWithIds.put(R.id.details_layer, 3);
        sViewsWithIds.put(R.id.load_detail_container, 4);
        sViewsWithIds.put(R.id.details_divider, 5);
        sViewsWithIds.put(R.id.details_spacer, 6);
        sViewsWithIds.put(R.id.map_spacer, 7);
        sViewsWithIds.put(R.id.map_divider, 8);
        sViewsWithIds.put(R.id.animation_button, 9);
    }

    public ActivityLoadWorkBindingNormalLandImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityLoadWorkBindingNormalLandImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order; only drawerTabLayout is null in this
        // variant.
        super(bindingComponent, root, 1
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[9]
            , (android.view.View) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.view.View) bindings[6]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
            , null /* drawerTabLayout */
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (com.tordevio.app.databinding.TripPlannerMapBinding) bindings[2]
            , (android.view.View) bindings[7]
            );
        // drawerLayout and mapLayer were found by tag rather than id, so their tags are cleared
        // after mapping.
        this.drawerLayout.setTag(null);
        this.mapLayer.setTag(null);
        setRootTag(root);
        // Runs after all fields are set, replacing the all-ones initial flags with 0x2 and
        // scheduling the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // A full invalidation of this layout also invalidates the included map.
        mapSection.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while either this binding or the included map still has flags
            // set.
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
        // Forwarding the lifecycle owner keeps the included map's observers tied to the same
        // owner.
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
        // A change with field id 0 from the map section sets bit 0x1 and reports that a rebind is
        // needed.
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
        // Snapshot and reset happen together under the lock; the pass then rebinds only the
        // included map.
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
