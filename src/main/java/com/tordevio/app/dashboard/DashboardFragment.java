/*
 * Base fragment for dashboard cards. In onCreate it reads a DashboardItem from the arguments
 * bundle and records the screen density. It stays registered on the injected EventBus only between
 * onResume and onPause. updateHeader renders the card's heading text and density-specific icon. A
 * ResourceLoadSucceededEvent redraws the header on the view passed to setRootView, so subclasses
 * must call setRootView before events can arrive.
 */
package com.tordevio.app.dashboard;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.R;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceLoadSucceededEvent;
import com.tordevio.sdk.util.res.ResourceManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class DashboardFragment extends InjectingFragment {
  private static final String LOG_TAG = DashboardFragment.class.getName();

  /**
   * Argument keys that subclass factory methods use to fill the bundle read in onCreate.
   */
  protected static final String ARG_DASHBOARD_ITEM = "ARG_DASHBOARD_ITEM";
  protected static final String ARG_ITEM_POSITION = "ARG_ITEM_POSITION";

  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;
  @Inject protected ResourceManager mResourceManager;

  /**
   * Stays null when the arguments lack the item key; onCreate only logs an error in that case.
   */
  protected DashboardItem mDashboardItem;
  protected View mRootView;
  /**
   * Raw dpi value handed to the icon's forDensity to pick a URL; mDensityFactor holds the scale,
   * for example 3.0 on a 480 dpi screen.
   */
  protected int mDensity;
  protected float mDensityFactor;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() is dereferenced directly, so the fragment must be created with an arguments
    // bundle, as HOSFragment.newInstance does.
    if (getArguments().containsKey(ARG_DASHBOARD_ITEM)) {
      mDashboardItem = getArguments().getParcelable(ARG_DASHBOARD_ITEM);
    } else {
      Log.e(LOG_TAG, "No ARG_DASHBOARD_ITEM specified.");
    }
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    mDensity = metrics.densityDpi;
    mDensityFactor = metrics.density;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering here and unregistering in onPause means events reach this fragment only while it
    // is resumed.
    mEventBus.register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mEventBus.unregister(this);
  }

  public void setRootView(View view) {
    mRootView = view;
  }

  protected void updateHeader(View view) {
    TextView textView = (TextView) view.findViewById(R.id.label_heading);
    // The heading row is hidden only when the header is empty and there is also no icon; an empty
    // header with an icon still shows the icon next to empty text.
    if ((mDashboardItem.getHeader() == null || mDashboardItem.getHeader().length() == 0)
        && mDashboardItem.getIcon() == null) {
      view.findViewById(R.id.label_heading).setVisibility(View.GONE);
      View divider = view.findViewById(R.id.header_divider);
      // The divider is optional in the layout, so a missing one is tolerated.
      if (divider != null) {
        divider.setVisibility(View.GONE);
      }
    } else {
      textView.setText(mDashboardItem.getHeader());
      final ImageView imageView = (ImageView) view.findViewById(R.id.dashboard_icon_heading);
      if (mDashboardItem.getIcon() != null) {
        imageView.setVisibility(View.VISIBLE);
        final String url = mDashboardItem.getIcon().forDensity(mDensity);
        Picasso picasso = Picasso.with(getContext());
        // On a load failure Picasso shows the placeholder drawable, and the callback logs the URL;
        // success needs no action.
        picasso.load(url)
            .error(R.drawable.ic_holo_dark_drawer_placeholder)
            .into(
                imageView,
                new Callback() {
                  @Override
                  public void onSuccess() {
                  }

                  @Override
                  public void onError() {
                    Log.i(LOG_TAG, "Error loading drawer image for: " + url);
                  }
                });
      } else {
        imageView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * EventBus delivers this on the main thread because of the method name. It redraws the header
   * with the stored root view, for example once the icon resources have loaded.
   */
  public void onEventMainThread(ResourceLoadSucceededEvent event) {
    updateHeader(mRootView);
  }
}
