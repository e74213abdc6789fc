/*
 * Declares typed view references for activity_nav bindings, together with the static entry points
 * that create those bindings. The protected constructor sets each public final field once from
 * views that a subclass has found. After construction, callers reach views through these fields
 * instead of looking them up. The inflate overloads inflate R.layout.activity_nav and return its
 * binding, and the bind overloads attach a binding to a view tree already inflated from that
 * layout. Each overload without a component argument passes DataBindingUtil.getDefaultComponent()
 * to the matching deprecated overload.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tordevio.app.R;
import com.tordevio.app.navigation.AutoResizeTextView;
import com.tordevio.app.navigation.CompassView;
import com.tordevio.app.navigation.LaneInfoView;
import com.tordevio.sdk.util.view.ColoredProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Abstract, so a concrete subclass decides which mapped view fills each field and which fields
 * stay null.
 */
public abstract class ActivityNavBinding extends ViewDataBinding {
  @NonNull
  public final CompassView compass;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView currentRoadName;

  @NonNull
  public final RelativeLayout destinationContainer;

  @NonNull
  public final AutoCompleteTextView destinationInput;

  @NonNull
  public final ImageButton destinationSubmit;

  @NonNull
  public final TextView endLabel;

  @NonNull
  public final AutoResizeTextView endText;

  @NonNull
  public final TextView eta;

  @NonNull
  public final TextView etaLabel;

  @NonNull
  public final LinearLayout hosContainer;

  @NonNull
  public final HorizontalScrollView hosScroll;

  @NonNull
  public final ImageView iconRestrictions;

  @NonNull
  public final RelativeLayout laneContainer;

  @NonNull
  public final LaneInfoView laneInfo;

  @Nullable
  public final FrameLayout loadDetailContainer;

  @NonNull
  public final RelativeLayout maneuverContainer;

  @NonNull
  public final TextView maneuverDistance;

  @NonNull
  public final ImageView maneuverIcon;

  @NonNull
  public final AutoResizeTextView maneuverText;

  @NonNull
  public final RelativeLayout navigationBottomContainer;

  @NonNull
  public final RelativeLayout navigationContainer;

  @NonNull
  public final RelativeLayout optionsContainer;

  @NonNull
  public final TextView poiAddress;

  @NonNull
  public final RelativeLayout poiInfo;

  @NonNull
  public final ImageButton poiInfoCancel;

  @NonNull
  public final Button poiInfoNavigate;

  @NonNull
  public final TextView poiName;

  @NonNull
  public final TextView restrictionsText;

  @NonNull
  public final ImageView roadIcon;

  @NonNull
  public final ColoredProgressBar routeProgress;

  @NonNull
  public final TextView routeSummaryDist;

  @NonNull
  public final TextView routeSummaryTime;

  @NonNull
  public final TextView routeSummaryTraffic;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final ImageButton speaker;

  @NonNull
  public final TextView speed;

  @NonNull
  public final LinearLayout speedContainer;

  @NonNull
  public final LinearLayout speedInfoContainer;

  @NonNull
  public final TextView speedLimit;

  @NonNull
  public final LinearLayout speedLimitContainer;

  @NonNull
  public final TextView speedLimitLabel;

  @NonNull
  public final TextView speedUnits;

  @NonNull
  public final TextView startLabel;

  @NonNull
  public final FloatingActionButton startNavigation;

  @NonNull
  public final FrameLayout startNavigationContainer;

  @NonNull
  public final AutoResizeTextView startText;

  @NonNull
  public final LinearLayout summaryContainer;

  /**
   * Each view argument is stored as given, in the same order as the fields, with no checks.
   */
  protected ActivityNavBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CompassView compass, CoordinatorLayout coordinatorLayout, TextView currentRoadName,
      RelativeLayout destinationContainer, AutoCompleteTextView destinationInput,
      ImageButton destinationSubmit, TextView endLabel, AutoResizeTextView endText, TextView eta,
      TextView etaLabel, LinearLayout hosContainer, HorizontalScrollView hosScroll,
      ImageView iconRestrictions, RelativeLayout laneContainer, LaneInfoView laneInfo,
      FrameLayout loadDetailContainer, RelativeLayout maneuverContainer, TextView maneuverDistance,
      ImageView maneuverIcon, AutoResizeTextView maneuverText,
      RelativeLayout navigationBottomContainer, RelativeLayout navigationContainer,
      RelativeLayout optionsContainer, TextView poiAddress, RelativeLayout poiInfo,
      ImageButton poiInfoCancel, Button poiInfoNavigate, TextView poiName,
      TextView restrictionsText, ImageView roadIcon, ColoredProgressBar routeProgress,
      TextView routeSummaryDist, TextView routeSummaryTime, TextView routeSummaryTraffic,
      ImageView settings, ImageButton speaker, TextView speed, LinearLayout speedContainer,
      LinearLayout speedInfoContainer, TextView speedLimit, LinearLayout speedLimitContainer,
      TextView speedLimitLabel, TextView speedUnits, TextView startLabel,
      FloatingActionButton startNavigation, FrameLayout startNavigationContainer,
      AutoResizeTextView startText, LinearLayout summaryContainer) {
    // ViewDataBinding must be built first. It uses _localFieldCount to size its slots for observed
    // fields before any field here is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.compass = compass;
    this.coordinatorLayout = coordinatorLayout;
    this.currentRoadName = currentRoadName;
    this.destinationContainer = destinationContainer;
    this.destinationInput = destinationInput;
    this.destinationSubmit = destinationSubmit;
    this.endLabel = endLabel;
    this.endText = endText;
    this.eta = eta;
    this.etaLabel = etaLabel;
    this.hosContainer = hosContainer;
    this.hosScroll = hosScroll;
    this.iconRestrictions = iconRestrictions;
    this.laneContainer = laneContainer;
    this.laneInfo = laneInfo;
    this.loadDetailContainer = loadDetailContainer;
    this.maneuverContainer = maneuverContainer;
    this.maneuverDistance = maneuverDistance;
    this.maneuverIcon = maneuverIcon;
    this.maneuverText = maneuverText;
    this.navigationBottomContainer = navigationBottomContainer;
    this.navigationContainer = navigationContainer;
    this.optionsContainer = optionsContainer;
    this.poiAddress = poiAddress;
    this.poiInfo = poiInfo;
    this.poiInfoCancel = poiInfoCancel;
    this.poiInfoNavigate = poiInfoNavigate;
    this.poiName = poiName;
    this.restrictionsText = restrictionsText;
    this.roadIcon = roadIcon;
    this.routeProgress = routeProgress;
    this.routeSummaryDist = routeSummaryDist;
    this.routeSummaryTime = routeSummaryTime;
    this.routeSummaryTraffic = routeSummaryTraffic;
    this.settings = settings;
    this.speaker = speaker;
    this.speed = speed;
    this.speedContainer = speedContainer;
    this.speedInfoContainer = speedInfoContainer;
    this.speedLimit = speedLimit;
    this.speedLimitContainer = speedLimitContainer;
    this.speedLimitLabel = speedLimitLabel;
    this.speedUnits = speedUnits;
    this.startLabel = startLabel;
    this.startNavigation = startNavigation;
    this.startNavigationContainer = startNavigationContainer;
    this.startText = startText;
    this.summaryContainer = summaryContainer;
  }

  @NonNull
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Passes a null parent and attachToRoot false. inflateInternal returns the binding created for
    // the inflated activity_nav layout, cast to this type.
    return ViewDataBinding.<ActivityNavBinding>inflateInternal(inflater, R.layout.activity_nav, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The parent supplies layout params for the root, and with attachToRoot true the inflated view
    // is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Follows the same path as the two-argument deprecated form, but with a caller-chosen parent
    // and attach flag.
    return ViewDataBinding.<ActivityNavBinding>inflateInternal(inflater, R.layout.activity_nav, root, attachToRoot, bindingComponent);
  }

  public static ActivityNavBinding bind(@NonNull View view) {
    // Binds a view tree already inflated from activity_nav, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNavBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The layout id lets the binding framework choose the binding for that layout, and the result
    // is cast to this abstract type.
    return (ActivityNavBinding)bind(bindingComponent, view, R.layout.activity_nav);
  }
}
