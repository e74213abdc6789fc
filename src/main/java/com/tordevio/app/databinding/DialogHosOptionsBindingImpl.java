/*
 * Concrete binding for the HOS options dialog layout. The public constructor has mapBindings walk
 * the inflated view tree into a 22-slot array, placing each id'd view at the slot that
 * sViewsWithIds gives its id. The private constructor then casts those slots into the widget
 * fields of DialogHosOptionsBinding. setVariable sends variable id 2 to setHosOptions, which only
 * stores the RouteOptions. A dirty-flag word, read and written under the instance lock, tracks
 * pending work; executeBindings only clears it and updates no view.
 */
package com.tordevio.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;

public class DialogHosOptionsBindingImpl extends DialogHosOptionsBinding {

    /**
     * The layout has no included layouts for mapBindings to resolve, so null is passed for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array. Slots run 1 to 21, and slot 0 is
        // kept for the root, so adding an id'd view means adding an entry here and raising the 22
        // passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.done_container, 1);
        sViewsWithIds.put(R.id.hos_done_button, 2);
        sViewsWithIds.put(R.id.hos_scroll_view, 3);
        sViewsWithIds.put(R.id.start_time_row, 4);
        sViewsWithIds.put(R.id.start_time_value, 5);
        sViewsWithIds.put(R.id.start_time_container, 6);
        sViewsWithIds.put(R.id.start_time_picker, 7);
        sViewsWithIds.put(R.id.start_time_save, 8);
        sViewsWithIds.put(R.id.start_time_clear, 9);
        sViewsWithIds.put(R.id.start_stop_container, 10);
        sViewsWithIds.put(R.id.start_stop_label, 11);
        sViewsWithIds.put(R.id.start_spinner, 12);
        sViewsWithIds.put(R.id.start_stop_divider, 13);
        sViewsWithIds.put(R.id.simulation_layout, 14);
        sViewsWithIds.put(R.id.show_hos, 15);
        sViewsWithIds.put(R.id.duration_row, 16);
        sViewsWithIds.put(R.id.duration_value, 17);
        sViewsWithIds.put(R.id.duration_container, 18);
        sViewsWithIds.put(R.id.duration_time_picker, 19);
        sViewsWithIds.put(R.id.duration_time_save, 20);
        sViewsWithIds.put(R.id.duration_time_clear, 21);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public DialogHosOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the 21 mapped ids plus the root at slot 0; a smaller count would leave slots out
        // of the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private DialogHosOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass constructor's parameter order, not slot order. For
        // example, the second argument is bindings[18], the duration_container slot, while the
        // first is bindings[1], done_container. The 0 says there are no observable fields to
        // track.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[16]
            , (android.widget.Button) bindings[21]
            , (android.widget.TimePicker) bindings[19]
            , (android.widget.Button) bindings[20]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[2]
            , (android.widget.ScrollView) bindings[3]
            , (com.tordevio.sdk.util.view.ColoredCheckBox) bindings[15]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.Spinner) bindings[12]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.view.View) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.Button) bindings[9]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TimePicker) bindings[7]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[5]
            );
        // Slot 0 always holds the layout root, which needs no public field.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Associates this binding with the root view so it can later be looked up from that view.
        setRootTag(root);
        // Sets the dirty flag and requests the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings return true until executeBindings
                // clears it; this replaces the all-ones initial value.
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
        // Only variable id 2 is accepted; any other id returns false, telling the caller the
        // variable does not belong to this layout.
        if (2 == variableId) {
            setHosOptions((com.here.android.mpa.routing.RouteOptions) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHosOptions(@Nullable com.here.android.mpa.routing.RouteOptions HosOptions) {
        // Only stores the reference: it neither sets a dirty flag nor requests a rebind, so no
        // view changes as a result.
        this.mHosOptions = HosOptions;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases because the binding observes no fields, so every change
        // notification is ignored and false is returned.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags inside one lock means an invalidateAll running on another
        // thread is either seen here or left pending for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
