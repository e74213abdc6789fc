/*
 * Abstract binding that exposes each id'd view of the route options dialog as a final public field
 * and holds the bindable RouteOptions variable. Instances come from the static inflate and bind
 * factories, which pass R.layout.dialog_route_options to ViewDataBinding and cast the result back
 * to this type. A concrete subclass fills the fields through the protected constructor and
 * implements setRouteOptions. Overloads without a component argument delegate to the ones that
 * take one, passing DataBindingUtil.getDefaultComponent().
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.tordevio.app.navigation.MultiSpinner;
import com.tordevio.sdk.util.view.ColoredCheckBox;
import com.tordevio.sdk.util.view.ColoredEditText;
import com.here.android.mpa.routing.RouteOptions;

/**
 * Binding for the {@code dialog_route_options} layout.
 */
public abstract class DialogRouteOptionsBinding extends ViewDataBinding {

    /**
     * The dialog's bindable variable. The subclass's setRouteOptions writes it and getRouteOptions
     * reads it; it is null until a value is set.
     */
    @Bindable
    protected RouteOptions mRouteOptions;

    /**
     * Each of the 26 view fields is final and assigned once in the constructor. They match, one to
     * one, the 26 ids the concrete binding maps.
     */
    @NonNull
    public final ColoredCheckBox avoidDirtRoads;
    @NonNull
    public final ColoredCheckBox avoidTollRoads;
    @NonNull
    public final ColoredCheckBox avoidTunnels;
    @NonNull
    public final TextView debugSectionHeader;
    @NonNull
    public final Button doneButton;
    @NonNull
    public final RelativeLayout doneContainer;
    /**
     * The hazardous selector, typed as the app's MultiSpinner rather than a platform Spinner.
     */
    @NonNull
    public final MultiSpinner hazardous;
    @NonNull
    public final TextView hazardousLabel;
    @NonNull
    public final TextView labelLimitedWeight;
    @NonNull
    public final TextView labelTruckHeight;
    @NonNull
    public final TextView labelTruckLength;
    @NonNull
    public final TextView labelTruckWidth;
    @NonNull
    public final TextView labelWeightPerAxle;
    @NonNull
    public final Spinner mapMode;
    @NonNull
    public final ColoredCheckBox satelliteView;
    @NonNull
    public final ColoredCheckBox showTruckAttributes;
    @NonNull
    public final RelativeLayout simulationLayout;
    @NonNull
    public final Spinner trailerCount;
    @NonNull
    public final ColoredEditText truckHeight;
    @NonNull
    public final ColoredEditText truckLength;
    @NonNull
    public final Spinner truckType;
    @NonNull
    public final ColoredEditText truckWeight;
    @NonNull
    public final ColoredEditText truckWidth;
    @NonNull
    public final Spinner tunnelCategory;
    @NonNull
    public final ColoredCheckBox useSimulation;
    @NonNull
    public final ColoredEditText weightPerAxle;

    /**
     * The parameters come in alphabetical order of field name, and the subclass must pass its
     * views in exactly this order, or fields of the same type such as the TextView labels would
     * silently swap. _localFieldCount is the number of observable fields the base class should
     * track.
     */
    protected DialogRouteOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ColoredCheckBox avoidDirtRoads
        , ColoredCheckBox avoidTollRoads
        , ColoredCheckBox avoidTunnels
        , TextView debugSectionHeader
        , Button doneButton
        , RelativeLayout doneContainer
        , MultiSpinner hazardous
        , TextView hazardousLabel
        , TextView labelLimitedWeight
        , TextView labelTruckHeight
        , TextView labelTruckLength
        , TextView labelTruckWidth
        , TextView labelWeightPerAxle
        , Spinner mapMode
        , ColoredCheckBox satelliteView
        , ColoredCheckBox showTruckAttributes
        , RelativeLayout simulationLayout
        , Spinner trailerCount
        , ColoredEditText truckHeight
        , ColoredEditText truckLength
        , Spinner truckType
        , ColoredEditText truckWeight
        , ColoredEditText truckWidth
        , Spinner tunnelCategory
        , ColoredCheckBox useSimulation
        , ColoredEditText weightPerAxle
    ) {
        // The ViewDataBinding constructor has to run before any field assignment, as Java
        // requires.
        super(_bindingComponent, _root, _localFieldCount);
        this.avoidDirtRoads = avoidDirtRoads;
        this.avoidTollRoads = avoidTollRoads;
        this.avoidTunnels = avoidTunnels;
        this.debugSectionHeader = debugSectionHeader;
        this.doneButton = doneButton;
        this.doneContainer = doneContainer;
        this.hazardous = hazardous;
        this.hazardousLabel = hazardousLabel;
        this.labelLimitedWeight = labelLimitedWeight;
        this.labelTruckHeight = labelTruckHeight;
        this.labelTruckLength = labelTruckLength;
        this.labelTruckWidth = labelTruckWidth;
        this.labelWeightPerAxle = labelWeightPerAxle;
        this.mapMode = mapMode;
        this.satelliteView = satelliteView;
        this.showTruckAttributes = showTruckAttributes;
        this.simulationLayout = simulationLayout;
        this.trailerCount = trailerCount;
        this.truckHeight = truckHeight;
        this.truckLength = truckLength;
        this.truckType = truckType;
        this.truckWeight = truckWeight;
        this.truckWidth = truckWidth;
        this.tunnelCategory = tunnelCategory;
        this.useSimulation = useSimulation;
        this.weightPerAxle = weightPerAxle;
    }

    /**
     * The only concrete implementation shown stores the value without requesting a rebind.
     */
    public abstract void setRouteOptions(@Nullable RouteOptions routeOptions);

    /**
     * Returns null until setRouteOptions has been called with a value.
     */
    public @Nullable RouteOptions getRouteOptions() {
        return mRouteOptions;
    }

    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent, which may be null if none is set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingCompoent) {
        // The root supplies layout parameters for the inflated view, and with attachToRoot true
        // the view is also added to root.
        return (DialogRouteOptionsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_route_options, root, attachToRoot, bindingCompoent);
    }
    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogRouteOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingCompoent) {
        // Inflates with no parent and no attachment, so the caller must add the returned root view
        // to a container itself.
        return (DialogRouteOptionsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_route_options,null, false, bindingCompoent);
    }
    /**
     * Binds a view tree already inflated from dialog_route_options instead of inflating a new one.
     */
    public static DialogRouteOptionsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogRouteOptionsBinding bind(@NonNull View view, @Nullable Object bindingCompoent) {
        // Passes the layout id so ViewDataBinding can pick the matching binding class for the
        // view.
        return (DialogRouteOptionsBinding)bind(bindingCompoent, view, R.layout.dialog_route_options);
    }
}
