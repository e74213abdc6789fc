/*
 * Abstract binding for the trip planner HOS layout that exposes its seven id'd views as final
 * public fields and declares no bindable variable. Instances come from the static inflate and bind
 * factories, which pass R.layout.trip_planner_hos to ViewDataBinding and cast the result back to
 * this type. A concrete subclass supplies the views through the protected constructor. Overloads
 * without a component use DataBindingUtil.getDefaultComponent().
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;

/**
 * Binding for the {@code trip_planner_hos} layout.
 */
public abstract class TripPlannerHosBinding extends ViewDataBinding {

    @Nullable
    public final android.widget.LinearLayout containerStartTime;
    @NonNull
    public final LinearLayout hosSummary;
    @NonNull
    public final Button showHosButton;
    @NonNull
    public final TextView summaryHos;
    @NonNull
    public final TextView summaryStartFrom;
    @NonNull
    public final TextView summaryStartTime;
    @NonNull
    public final RelativeLayout workHosContainer;

    /**
     * Views are passed in alphabetical field order, and a subclass must match that order exactly.
     * _localFieldCount goes to ViewDataBinding to size its observable-field tracking.
     */
    protected TripPlannerHosBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout containerStartTime
        , LinearLayout hosSummary
        , Button showHosButton
        , TextView summaryHos
        , TextView summaryStartFrom
        , TextView summaryStartTime
        , RelativeLayout workHosContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.containerStartTime = containerStartTime;
        this.hosSummary = hosSummary;
        this.showHosButton = showHosButton;
        this.summaryHos = summaryHos;
        this.summaryStartFrom = summaryStartFrom;
        this.summaryStartTime = summaryStartTime;
        this.workHosContainer = workHosContainer;
    }

    @NonNull
    public static TripPlannerHosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static TripPlannerHosBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingCompoent) {
        // With attachToRoot true the inflated view joins root; otherwise root only supplies layout
        // parameters.
        return (TripPlannerHosBinding)ViewDataBinding.inflateInternal(inflater, R.layout.trip_planner_hos, root, attachToRoot, bindingCompoent);
    }
    @NonNull
    public static TripPlannerHosBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static TripPlannerHosBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingCompoent) {
        // No parent is used, so the caller attaches the returned root view.
        return (TripPlannerHosBinding)ViewDataBinding.inflateInternal(inflater, R.layout.trip_planner_hos,null, false, bindingCompoent);
    }
    /**
     * Binds a view tree already inflated from trip_planner_hos.
     */
    public static TripPlannerHosBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static TripPlannerHosBinding bind(@NonNull View view, @Nullable Object bindingCompoent) {
        // The layout id lets ViewDataBinding choose the binding class that matches the view.
        return (TripPlannerHosBinding)bind(bindingCompoent, view, R.layout.trip_planner_hos);
    }
}
