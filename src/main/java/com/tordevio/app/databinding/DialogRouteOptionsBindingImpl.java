/*
 * Concrete binding for the route options dialog. The public constructor has mapBindings collect
 * the 26 id'd views plus the root into a 27-slot array, placing each view at the slot that
 * sViewsWithIds gives its id. The private constructor casts the slots into the superclass fields.
 * setVariable accepts only variable id 1 and stores it as the RouteOptions. Dirty flags, guarded
 * by the instance lock, track pending work, and executeBindings only clears them.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;

public class DialogRouteOptionsBindingImpl extends DialogRouteOptionsBinding {

    /**
     * No included layouts, so mapBindings has nothing extra to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot numbers follow this declaration order, 1 to 26, with 0 kept for the root. A new
        // id'd view needs an entry here, a larger count at the mapBindings call, and a cast in the
        // private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.done_container, 1);
        sViewsWithIds.put(R.id.done_button, 2);
        sViewsWithIds.put(R.id.debug_section_header, 3);
        sViewsWithIds.put(R.id.simulation_layout, 4);
        sViewsWithIds.put(R.id.use_simulation, 5);
        sViewsWithIds.put(R.id.mapMode, 6);
        sViewsWithIds.put(R.id.satellite_view, 7);
        sViewsWithIds.put(R.id.show_truck_attributes, 8);
        sViewsWithIds.put(R.id.avoid_toll_roads, 9);
        sViewsWithIds.put(R.id.avoid_dirt_roads, 10);
        sViewsWithIds.put(R.id.avoid_tunnels, 11);
        sViewsWithIds.put(R.id.truckType, 12);
        sViewsWithIds.put(R.id.label_truck_height, 13);
        sViewsWithIds.put(R.id.truck_height, 14);
        sViewsWithIds.put(R.id.label_truck_length, 15);
        sViewsWithIds.put(R.id.truck_length, 16);
        sViewsWithIds.put(R.id.label_limited_weight, 17);
        sViewsWithIds.put(R.id.truck_weight, 18);
        sViewsWithIds.put(R.id.label_weight_per_axle, 19);
        sViewsWithIds.put(R.id.weight_per_axle, 20);
        sViewsWithIds.put(R.id.label_truck_width, 21);
        sViewsWithIds.put(R.id.truck_width, 22);
        sViewsWithIds.put(R.id.trailer_count, 23);
        sViewsWithIds.put(R.id.hazardous_label, 24);
        sViewsWithIds.put(R.id.hazardous, 25);
        sViewsWithIds.put(R.id.tunnelCategory, 26);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public DialogRouteOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the 26 mapped ids plus the root slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private DialogRouteOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order. avoidDirtRoads comes
        // first but sits in slot 10, because avoid_dirt_roads is the tenth id mapped above. A
        // wrong index here fails with a ClassCastException, or silently swaps views of the same
        // type.
        super(bindingComponent, root, 0
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[10]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[9]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.tordevio.app.navigation.MultiSpinner) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[19]
            , (android.widget.Spinner) bindings[6]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[7]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[8]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.Spinner) bindings[23]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[14]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[16]
            , (android.widget.Spinner) bindings[12]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[18]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[22]
            , (android.widget.Spinner) bindings[26]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[5]
            , (com.tordevio.sdk.util.view.ColoredEditText) bindings[20]
            );
        // Slot 0 is the root RelativeLayout, kept privately.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Associates this binding with the root so it can later be found from that view.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A non-zero value makes hasPendingBindings report true until executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is recognised; other ids return false and are not stored.
        if (1 == variableId) {
            setRouteOptions((com.here.android.mpa.routing.RouteOptions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRouteOptions(@Nullable com.here.android.mpa.routing.RouteOptions RouteOptions) {
        // Stores the reference only; no dirty flag is set and no rebind is requested, so views do
        // not refresh from it.
        this.mRouteOptions = RouteOptions;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags under the lock keeps a concurrent invalidateAll from being
        // lost between the two steps.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
