/*
 * Declares the typed view fields for the dialog_hos_options layout plus one bindable RouteOptions
 * value, along with the static entry points that inflate or bind that layout. A subclass locates
 * the 21 views and passes them to the protected constructor, which only stores them. The
 * RouteOptions value is read through getHosOptions and written through the abstract setHosOptions,
 * which a subclass implements. Every inflate overload ends in inflateInternal with
 * R.layout.dialog_hos_options, and bind wraps a view that is already inflated from that layout.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.tordevio.sdk.util.view.ColoredCheckBox;
import com.here.android.mpa.routing.RouteOptions;

public abstract class DialogHosOptionsBinding extends ViewDataBinding {
  @Bindable
  protected RouteOptions mHosOptions;
  @NonNull
  public final RelativeLayout doneContainer;
  @NonNull
  public final RelativeLayout durationContainer;
  @NonNull
  public final RelativeLayout durationRow;
  @NonNull
  public final Button durationTimeClear;
  @NonNull
  public final TimePicker durationTimePicker;
  @NonNull
  public final Button durationTimeSave;
  @NonNull
  public final Button durationValue;
  @NonNull
  public final Button hosDoneButton;
  @NonNull
  public final ScrollView hosScrollView;
  @NonNull
  public final ColoredCheckBox showHos;
  @NonNull
  public final RelativeLayout simulationLayout;
  @NonNull
  public final Spinner startSpinner;
  @NonNull
  public final RelativeLayout startStopContainer;
  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View startStopDivider;
  @NonNull
  public final TextView startStopLabel;
  @NonNull
  public final Button startTimeClear;
  @NonNull
  public final RelativeLayout startTimeContainer;
  @NonNull
  public final TimePicker startTimePicker;
  @NonNull
  public final RelativeLayout startTimeRow;
  @NonNull
  public final Button startTimeSave;
  @NonNull
  public final Button startTimeValue;

  /**
   * The parameters are in alphabetical order of field name, and a subclass must pass the views in
   * exactly this order. Same-typed neighbours such as durationTimeClear and durationTimeSave would
   * still compile if swapped.
   */
  protected DialogHosOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount
    , RelativeLayout doneContainer
    , RelativeLayout durationContainer
    , RelativeLayout durationRow
    , Button durationTimeClear
    , TimePicker durationTimePicker
    , Button durationTimeSave
    , Button durationValue
    , Button hosDoneButton
    , ScrollView hosScrollView
    , ColoredCheckBox showHos
    , RelativeLayout simulationLayout
    , Spinner startSpinner
    , RelativeLayout startStopContainer
    , View startStopDivider
    , TextView startStopLabel
    , Button startTimeClear
    , RelativeLayout startTimeContainer
    , TimePicker startTimePicker
    , RelativeLayout startTimeRow
    , Button startTimeSave
    , Button startTimeValue
  ) {
    // _localFieldCount tells the base class how many observable fields the subclass will track.
    super(_bindingComponent, _root, _localFieldCount);
    this.doneContainer = doneContainer;
    this.durationContainer = durationContainer;
    this.durationRow = durationRow;
    this.durationTimeClear = durationTimeClear;
    this.durationTimePicker = durationTimePicker;
    this.durationTimeSave = durationTimeSave;
    this.durationValue = durationValue;
    this.hosDoneButton = hosDoneButton;
    this.hosScrollView = hosScrollView;
    this.showHos = showHos;
    this.simulationLayout = simulationLayout;
    this.startSpinner = startSpinner;
    this.startStopContainer = startStopContainer;
    this.startStopDivider = startStopDivider;
    this.startStopLabel = startStopLabel;
    this.startTimeClear = startTimeClear;
    this.startTimeContainer = startTimeContainer;
    this.startTimePicker = startTimePicker;
    this.startTimeRow = startTimeRow;
    this.startTimeSave = startTimeSave;
    this.startTimeValue = startTimeValue;
  }

  @Nullable
  public RouteOptions getHosOptions() {
    return mHosOptions;
  }

  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. When attachToRoot is true, the inflated view is added
    // to root; when it is false, root is used only for layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding
      .<DialogHosOptionsBinding>inflateInternal(inflater, R.layout.dialog_hos_options, root,
        attachToRoot, component);
  }

  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogHosOptionsBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable Object component) {
    return ViewDataBinding.<DialogHosOptionsBinding>inflateInternal(inflater,
      R.layout.dialog_hos_options, null, false, component);
  }

  public static DialogHosOptionsBinding bind(@NonNull View view) {
    // Binds an existing view tree from dialog_hos_options using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogHosOptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the library returned a binding for dialog_hos_options.
    return (DialogHosOptionsBinding) bind(component, view, R.layout.dialog_hos_options);
  }

  /**
   * A subclass decides how the value is kept and which views refresh. getHosOptions reads
   * mHosOptions, so an implementation that never writes that field leaves the getter returning
   * null.
   */
  public abstract void setHosOptions(@Nullable RouteOptions HosOptions);
}
