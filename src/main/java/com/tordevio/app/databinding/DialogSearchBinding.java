/*
 * Abstract binding for the search dialog that exposes its seven id'd views as final public fields
 * and declares no bindable variable. Callers get instances from the static inflate and bind
 * factories, which pass R.layout.dialog_search to ViewDataBinding and cast the result. A concrete
 * subclass supplies the views through the protected constructor. Overloads without a component
 * fall back to DataBindingUtil.getDefaultComponent().
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;

/**
 * Binding for the {@code dialog_search} layout.
 */
public abstract class DialogSearchBinding extends ViewDataBinding {

    /**
     * Each view field is assigned once in the constructor and never changes afterwards.
     */
    @NonNull
    public final RelativeLayout distanceContainer;
    @NonNull
    public final TextView distanceLabel;
    @NonNull
    public final Spinner distanceSpinner;
    @NonNull
    public final RelativeLayout doneContainer;
    @NonNull
    public final Button hosDoneButton;
    @NonNull
    public final ScrollView hosScrollView;
    /**
     * A GridLayout that holds the dialog's images.
     */
    @NonNull
    public final GridLayout imageContainer;

    /**
     * Views must be passed in this alphabetical order, and the concrete subclass relies on it when
     * casting its slots. _localFieldCount is forwarded so the base class knows how many observable
     * fields to track.
     */
    protected DialogSearchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout distanceContainer
        , TextView distanceLabel
        , Spinner distanceSpinner
        , RelativeLayout doneContainer
        , Button hosDoneButton
        , ScrollView hosScrollView
        , GridLayout imageContainer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.distanceContainer = distanceContainer;
        this.distanceLabel = distanceLabel;
        this.distanceSpinner = distanceSpinner;
        this.doneContainer = doneContainer;
        this.hosDoneButton = hosDoneButton;
        this.hosScrollView = hosScrollView;
        this.imageContainer = imageContainer;
    }

    @NonNull
    public static DialogSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingCompoent) {
        // With attachToRoot true the inflated view is added to root; otherwise root only supplies
        // layout parameters.
        return (DialogSearchBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_search, root, attachToRoot, bindingCompoent);
    }
    @NonNull
    public static DialogSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingCompoent) {
        // Inflates without a parent, so the caller attaches the returned view itself.
        return (DialogSearchBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_search,null, false, bindingCompoent);
    }
    /**
     * Binds an already inflated dialog_search view tree instead of creating a new one.
     */
    public static DialogSearchBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogSearchBinding bind(@NonNull View view, @Nullable Object bindingCompoent) {
        // The layout id lets ViewDataBinding choose the matching binding class for the view.
        return (DialogSearchBinding)bind(bindingCompoent, view, R.layout.dialog_search);
    }
}
