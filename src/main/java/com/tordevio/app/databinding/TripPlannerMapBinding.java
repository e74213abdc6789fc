/*
 * Abstract binding type for trip_planner_map. It provides the standard static entry points: the
 * inflate overloads inflate the layout through ViewDataBinding.inflateInternal, and the bind
 * overloads wrap a view that already exists. The overloads that take no component pass
 * DataBindingUtil's default component. Each entry point casts the result, so the binder mapper
 * must return a TripPlannerMapBinding for this layout id.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;

/**
 * Binding for the {@code trip_planner_map} layout, included by activity_load_work. Its only child
 * is the map fragment, which data binding does not hold, so it has no view fields.
 */
public abstract class TripPlannerMapBinding extends ViewDataBinding {

    /**
     * The field count goes to ViewDataBinding, which sizes its observer slots from it.
     * TripPlannerMapBindingImpl passes 0.
     */
    protected TripPlannerMapBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which is null unless the app has set one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot set to true, the inflated view is also added to root.
        return (TripPlannerMapBinding)ViewDataBinding.inflateInternal(inflater, R.layout.trip_planner_map, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static TripPlannerMapBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching, so the root's layout params are not
        // resolved against any container.
        return (TripPlannerMapBinding)ViewDataBinding.inflateInternal(inflater, R.layout.trip_planner_map, null, false, bindingComponent);
    }
    public static TripPlannerMapBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static TripPlannerMapBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The view must have been inflated from trip_planner_map for the mapper to return this
        // type and for the cast to hold.
        return (TripPlannerMapBinding)bind(bindingComponent, view, R.layout.trip_planner_map);
    }
}
