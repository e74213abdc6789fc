/*
 * Declares the typed view fields of the activity_settings layout and the static entry points that
 * inflate or bind that layout into an ActivitySettingsBinding. A subclass passes the located views
 * to the protected constructor, which only stores them. Every inflate overload ends in
 * inflateInternal with R.layout.activity_settings, and the bind overloads attach a binding to a
 * view that is already inflated.
 */
package com.tordevio.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.R;

public abstract class ActivitySettingsBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;
  /**
   * Nullable because a subclass may pass null when its layout has no drawer tab view, as
   * ActivitySettingsBindingImpl does.
   */
  @Nullable
  public final View drawerTabLayout;
  @NonNull
  public final RelativeLayout outerContainer;
  @NonNull
  public final FrameLayout settingsContainer;
  @NonNull
  public final RelativeLayout settingsProgress;
  @NonNull
  public final View shadow;
  @NonNull
  public final LinearLayout updateContainer;
  @NonNull
  public final TextView updateTime;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; both subclasses in
   * this document pass 0.
   */
  protected ActivitySettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
    , DrawerLayout drawerLayout
    , View drawerTabLayout
    , RelativeLayout outerContainer
    , FrameLayout settingsContainer
    , RelativeLayout settingsProgress
    , View shadow
    , LinearLayout updateContainer
    , TextView updateTime
  ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.drawerTabLayout = drawerTabLayout;
    this.outerContainer = outerContainer;
    this.settingsContainer = settingsContainer;
    this.settingsProgress = settingsProgress;
    this.shadow = shadow;
    this.updateContainer = updateContainer;
    this.updateTime = updateTime;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component and then the deprecated overload below. When attachToRoot
    // is false, root only supplies layout parameters, and the caller must attach the view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding
      .<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, root,
        attachToRoot, component);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable Object component) {
    return ViewDataBinding
      .<ActivitySettingsBinding>inflateInternal(inflater, R.layout.activity_settings, null, false,
        component);
  }

  public static ActivitySettingsBinding bind(@NonNull View view) {
    // For a view tree already inflated from activity_settings, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's result to this type; the cast holds only when the view came from
    // activity_settings.
    return (ActivitySettingsBinding) bind(component, view, R.layout.activity_settings);
  }
}
