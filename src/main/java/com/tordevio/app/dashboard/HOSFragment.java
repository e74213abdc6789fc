/*
 * Dashboard card showing hours-of-service clocks. While resumed it is a DriverStatusManager
 * callback, and each HOSInfo it receives through updateStatus is cached here and in
 * InMotionDetector. showItems then picks one of the progress, clocks, empty, error or offline
 * views and builds one row per line item that is not UNKNOWN. A Handler runs refreshValues every
 * REFRESH_INTERVAL to rewrite row values and post RequestClocksEvent; onPause cancels it. The
 * footer holds a toggle for the HOS overlay service, which needs the draw-over-apps permission on
 * API 23 and later, and a team login button driven by DriverCountEvent.
 */
package com.tordevio.app.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.event.DriverCountEvent;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.geotab.event.RequestDriverCountEvent;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.payroll.PaycheckHelper;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.Telematics;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.util.DashboardItem;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

public class HOSFragment extends DashboardFragment implements DriverStatusManager.Callback {

  private static final String LOG_TAG = HOSFragment.class.getName();
  /**
   * Delay in milliseconds passed to postDelayed, so the value is redrawn every 10 s.
   */
  public static final int REFRESH_INTERVAL = 10000; // 10 seconds
  /**
   * Matched in onActivityResult to recognise the return from the overlay-permission settings
   * screen.
   */
  private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 105;

  @Inject protected InMotionDetector mInMotionDetector;
  @Inject protected SessionManager mSessionManager;

  protected ProgressBar mProgress;
  protected FlowLayout mContainer;
  protected View mHOSView;
  protected View mEmptyMessage;
  protected View mErrorMessage;
  protected View mOfflineMessage;
  protected View mNextIndicator;
  protected View mDivider;
  protected View mFooter;
  protected Button mButton;
  protected Button mTeamButton;
  /**
   * A single Runnable instance is kept so that removeCallbacks can cancel exactly what postDelayed
   * scheduled.
   */
  protected Runnable mRefreshValues;
  protected Handler mHandler;
  protected Application mApp;
  protected LayoutInflater mInflater;
  protected HOSInfo mHOSInfo;

  public static HOSFragment newInstance(DashboardItem ci) {
    HOSFragment f = new HOSFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_DASHBOARD_ITEM, ci);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps the Handler, Runnable and cached HOSInfo across configuration
    // changes, while onCreateView rebuilds the views.
    setRetainInstance(true);
    mHandler = new Handler();
    mRefreshValues =
        () -> {
          refreshValues();
        };
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.dashboard_card_hos, container, false);
    // The root view is stored before updateHeader so that a later ResourceLoadSucceededEvent
    // redraws the same view.
    setRootView(rootView);
    updateHeader(rootView);
    mInflater = inflater;

    mProgress = (ProgressBar) rootView.findViewById(R.id.progress);
    mHOSView = rootView.findViewById(R.id.hos_layout);
    mContainer = (FlowLayout) mHOSView.findViewById(R.id.hos_container);
    mEmptyMessage = rootView.findViewById(R.id.layout_empty_inbox);
    mErrorMessage = rootView.findViewById(R.id.layout_error);
    mOfflineMessage = rootView.findViewById(R.id.layout_offline);
    mNextIndicator = rootView.findViewById(R.id.next_indicator);
    mDivider = rootView.findViewById(R.id.divider);
    mFooter = rootView.findViewById(R.id.layout_dashboard_footer_action);
    mButton = (Button) rootView.findViewById(R.id.hos_toggle_action);
    mTeamButton = (Button) rootView.findViewById(R.id.team_driver_action);
    mApp = (Application) getActivity().getApplication();

    // If the overlay service is running, the toggle stops it. Otherwise it starts the service only
    // when permission already exists. When the settings screen has to be opened instead,
    // onActivityResult starts the service after the user returns.
    mButton.setOnClickListener(
        v -> {
          if (mApp.isHOSServiceRunning()) {
            mApp.stopHOSService();
            mButton.setText(getString(R.string.dashboard_hos_show));
            Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_HOS_CLOCK_HIDE);
          } else {
            if (checkPermission()) {
              mApp.startHOSService();
              mButton.setText(getString(R.string.dashboard_hos_hide));
              Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_HOS_CLOCK_SHOW);
            }
          }
        });

    mHOSView.setOnClickListener(v -> viewHOS());
    mOfflineMessage.setOnClickListener(v -> viewHOS());
    mTeamButton.setOnClickListener(v -> teamLogin());

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The callback is added on every resume and removed in onPause; the manager is started only if
    // it is not already active.
    mInMotionDetector.getDriverStatusManager().addCallback(this, "HOSFragment");

    if (!mInMotionDetector.getDriverStatusManager().isActive()) {
      mInMotionDetector.getDriverStatusManager().begin();
    }

    // The info cached in the detector is shown at once, so the card is not blank while waiting for
    // the next status report; null or EXPIRED info is skipped here.
    mHOSInfo = mInMotionDetector.getHOS();
    if (mHOSInfo != null && mHOSInfo.getState() != HOSInfo.State.EXPIRED) {
      showItems();
    }

    // This also starts the periodic refresh loop, because refreshValues always reschedules itself.
    refreshValues();
  }

  @Override
  public void onPause() {
    // The pending refresh is cancelled first so no refresh runs after the fragment stops receiving
    // status updates.
    mHandler.removeCallbacks(mRefreshValues);
    mInMotionDetector.getDriverStatusManager().removeCallback(this);
    super.onPause();
  }

  protected void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
    mHOSView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
    mOfflineMessage.setVisibility(View.GONE);
    toggleFooter(false, false);
  }

  /**
   * Unlike the other state methods, this leaves the footer alone, so showItems sets the footer
   * before calling it.
   */
  protected void showHOS() {
    mProgress.setVisibility(View.GONE);
    mHOSView.setVisibility(View.VISIBLE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
    mOfflineMessage.setVisibility(View.GONE);
  }

  protected void showEmptyMessage() {
    mProgress.setVisibility(View.GONE);
    mHOSView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.VISIBLE);
    mErrorMessage.setVisibility(View.GONE);
    mOfflineMessage.setVisibility(View.GONE);
    toggleFooter(false, showTeamDriver());
  }

  protected void showErrorMessage() {
    Log.d(LOG_TAG, "showErrorMessage()");
    mProgress.setVisibility(View.GONE);
    mHOSView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.VISIBLE);
    mOfflineMessage.setVisibility(View.GONE);
    toggleFooter(false, false);
  }

  protected void showOfflineMessage(String message) {
    Log.d(LOG_TAG, "showOfflineMessage()");
    mProgress.setVisibility(View.GONE);
    mHOSView.setVisibility(View.GONE);
    mEmptyMessage.setVisibility(View.GONE);
    mErrorMessage.setVisibility(View.GONE);
    mOfflineMessage.setVisibility(View.VISIBLE);
    TextView msg = (TextView) mRootView.findViewById(R.id.offline_message_text);
    msg.setText(message);
    toggleFooter(false, false);
  }

  /**
   * The divider and footer are shown if either button is. For example, (true, false) shows the HOS
   * button and makes the team button INVISIBLE so it keeps its space, while (false, false) sets
   * all of them GONE.
   */
  protected void toggleFooter(boolean showHosButton, boolean showTeamButton) {
    Log.d(LOG_TAG, "toggleFooter: " + showHosButton + ", " + showTeamButton);
    if (showHosButton || showTeamButton) {
      mDivider.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.VISIBLE);
    } else {
      mDivider.setVisibility(View.GONE);
      mFooter.setVisibility(View.GONE);
    }
    if (showHosButton) {
      mButton.setVisibility(View.VISIBLE);
    } else {
      mButton.setVisibility(View.GONE);
    }

    if (showTeamButton) {
      // Team button is showing
      mTeamButton.setVisibility(View.VISIBLE);
    } else if (showHosButton) {
      // Team button hidden but still takes up space
      mTeamButton.setVisibility(View.INVISIBLE);
    } else {
      mTeamButton.setVisibility(View.GONE);
    }
  }

  public void viewHOS() {
    // The details screen opens only when the HOS activity is running or the info carries a URL;
    // otherwise taps do nothing.
    if (mApp.isHOSActivityRunning() || (mHOSInfo != null && mHOSInfo.url != null)) {
      final Intent intent = new Intent(getActivity(), HOSActivity.class);
      intent.putExtra("ARG_CALLING_ACTIVITY", DashboardActivity.class.getName());
      Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_HOS_DETAILS);
      getActivity().startActivity(intent);
      getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
  }

  public void teamLogin() {
    Log.d(LOG_TAG, "teamLogin()");
    final Intent intent = new Intent(getActivity(), LoginActivity.class);
    intent.putExtra("ARG_TEAM_LOGIN", true);
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_TEAM_LOGIN);
    getActivity().startActivity(intent);
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  protected void showItems() {
    Log.d(LOG_TAG, "showItems: HOS is running: " + mApp.isHOSActivityRunning());

    // Usable info with no items shows either the offline view with the empty text, when a URL
    // exists and HOS is running, or the empty message. With items, a URL while HOS is not running
    // means offline; otherwise the rows are drawn. Null, EXPIRED or FAILED info shows the offline
    // view if HOS is running and the error view if not.
    if (mHOSInfo != null
        && mHOSInfo.getState() != HOSInfo.State.EXPIRED
        && mHOSInfo.getState() != HOSInfo.State.FAILED) {
      if (mHOSInfo.hosItems == null || mHOSInfo.hosItems.size() == 0) {
        if (mHOSInfo.url != null && mApp.isHOSActivityRunning()) {
          showOfflineMessage(getString(R.string.dashboard_hos_empty));
          // This must follow showOfflineMessage, which hides the footer, so that the team button
          // can reappear.
          toggleFooter(false, showTeamDriver());
        } else {
          showEmptyMessage();
        }
      } else if (mHOSInfo.hosItems.size() > 0) {
        // The HOS toggle button is offered only when the info reports something important.
        boolean show = mHOSInfo.hasImportant();
        if (mHOSInfo.url != null && !mApp.isHOSActivityRunning()) {
          showOfflineMessage(getString(R.string.dashboard_hos_offline));
          return;
        }

        if (mHOSInfo.url == null) {
          mNextIndicator.setVisibility(View.GONE);
        } else {
          mNextIndicator.setVisibility(View.VISIBLE);
        }

        if (mApp.isHOSServiceRunning()) {
          mButton.setText(getString(R.string.dashboard_hos_hide));
        } else {
          mButton.setText(getString(R.string.dashboard_hos_show));
        }

        toggleFooter(show, showTeamDriver());

        showHOS();
        mContainer.removeAllViews();
        for (LineItem li : mHOSInfo.hosItems) {
          // UNKNOWN items get no row; refreshValues skips them the same way so values stay
          // aligned.
          if (LineItem.Type.UNKNOWN.toString().equals(li.getValueType())) continue;

          ViewGroup group = (ViewGroup) mInflater.inflate(R.layout.dashboard_hos_item, mContainer, false);
          TextView heading = (TextView) group.findViewById(R.id.item_label);
          heading.setText(PaycheckHelper.formatLabel(li));
          TextView value = (TextView) group.findViewById(R.id.item_value);
          value.setText(PaycheckHelper.formatValue(li));
          mContainer.addView(group);
        }

        // Removing before posting restarts the timer, so at most one refresh is pending.
        mHandler.removeCallbacks(mRefreshValues);
        mHandler.postDelayed(mRefreshValues, REFRESH_INTERVAL);
      }
    } else {
      if (mApp.isHOSActivityRunning()) {
        showOfflineMessage(getString(R.string.dashboard_hos_empty));
      } else {
        showErrorMessage();
      }
    }
  }

  /**
   * This returns false unless the HOS activity is running and telematics has team drivers enabled.
   * In that case it posts RequestDriverCountEvent on the default bus, whose DriverCountEvent reply
   * is handled by onEvent. The returned value is only the team button's current visibility.
   */
  private boolean showTeamDriver() {
    Log.d(LOG_TAG, "showTeamDriver()");
    boolean showing = false;
    if (!mApp.isHOSActivityRunning()) {
      return false;
    }

    Authentication auth = mSessionManager.getAuthentication();
    if (auth != null && auth.getTelematics() != null) {
      Telematics telematics = auth.getTelematics();
      if (telematics != null
          && telematics.teamDriversEnabled != null
          && telematics.teamDriversEnabled) {
        // Request driver count or just show?
        EventBus.getDefault().post(new RequestDriverCountEvent());
        Log.d(LOG_TAG, "Team drivers enabled.");
        showing = mTeamButton.getVisibility() == View.VISIBLE;
      }
    }

    return showing;
  }

  @SuppressWarnings("unused")
  public void onEvent(DriverCountEvent event) {
    Log.d(LOG_TAG, "DriverCountEvent: " + event.getShow());
    if (event.getShow() && mHOSInfo != null) {
      // Ensure the team button is always showing, even if HOS button is not showing
      mFooter.setVisibility(View.VISIBLE);
      mTeamButton.setVisibility(View.VISIBLE);
      mDivider.setVisibility(View.VISIBLE);
    } else {
      mTeamButton.setVisibility(View.GONE);

      // Hide the divider when the HOS button is hidden too
      if (mButton.getVisibility() == View.GONE) {
        mDivider.setVisibility(View.GONE);
      }
    }
  }

  private void refreshValues() {
    Log.d(LOG_TAG, "refreshValues()");
    // The field is read once so the status checks and the row loop all use the same HOSInfo.
    HOSInfo hosInfo = mHOSInfo;
    // The checks are ordered: offline when a URL exists but HOS is not running, then error for
    // EXPIRED or FAILED, and otherwise a clock request if HOS is running.
    if (hosInfo != null && hosInfo.url != null && !mApp.isHOSActivityRunning()) {
      Log.d(LOG_TAG, "HOS not running, show offline message...");
      showOfflineMessage(getString(R.string.dashboard_hos_offline));
    } else if (hosInfo != null
        && (hosInfo.getState() == HOSInfo.State.EXPIRED
            || hosInfo.getState() == HOSInfo.State.FAILED)) {
      showErrorMessage();
    } else if (mApp.isHOSActivityRunning()) {
      mEventBus.post(new RequestClocksEvent());
    }

    int count = mContainer.getChildCount();
    int item = 0;
    for (int i = 0; i < count; i++) {
      View group = mContainer.getChildAt(i);
      // Values are rewritten row by row, skipping UNKNOWN items as showItems does, so each row
      // gets the item it was built from.
      if (hosInfo != null && hosInfo.hosItems != null) {
        // For items [A, UNKNOWN, B] showItems built two rows. Row 0 takes A, leaving item at 1.
        // Row 1 skips UNKNOWN to index 2 and takes B.
        while (item < hosInfo.hosItems.size()
            && LineItem.Type.UNKNOWN.toString().equals(hosInfo.hosItems.get(item).getValueType())) {
          item++;
        }
        // If the list is now shorter than the rows, the remaining rows keep their old values.
        if (item < hosInfo.hosItems.size()) {
          LineItem li = hosInfo.hosItems.get(item++);
          TextView value = (TextView) group.findViewById(R.id.item_value);
          value.setText(PaycheckHelper.formatValue(li));
          group.invalidate();
        }
      }
    }

    // The refresh is rescheduled even after an error or offline view, so polling continues until
    // onPause cancels it.
    mHandler.removeCallbacks(mRefreshValues);
    mHandler.postDelayed(mRefreshValues, REFRESH_INTERVAL);
  }

  @Override
  public void updateStatus(Boolean isInMotion, HOSInfo hosInfo) {
    Log.d(LOG_TAG, "HOSFragment.updateStatus: " + isInMotion);
    if (hosInfo != null) {
      Log.d(LOG_TAG, "HOSInfo.State: " + hosInfo.getState());
    }
    // A FAILED result leaves the earlier info in place and shows the error view until the next
    // good report; other results, null among them (it clears the cached info), are stored and shown.
    if (hosInfo == null || hosInfo.getState() != HOSInfo.State.FAILED) {
      mHOSInfo = hosInfo;
      // Storing the info in the detector is what lets the next onResume show it immediately
      // through getHOS.
      mInMotionDetector.setHOS(hosInfo);
      showItems();
    } else {
      showErrorMessage();
    }
  }

  /**
   * Redraws from the cached info so the card and toggle text follow the service state.
   */
  public void serviceEnded() {
    showItems();
  }

  public boolean checkPermission() {
    // Below API 23 the overlay permission is granted at install, so only newer versions need the
    // settings screen, opened for this package's entry.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!Settings.canDrawOverlays(getActivity())) {
        Intent intent =
            new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        return false;
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The permission itself is re-checked instead of resultCode, and the service starts only if
    // the user granted it.
    if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (Settings.canDrawOverlays(getActivity())) {
          mApp.startHOSService();
          mButton.setText(getString(R.string.dashboard_hos_hide));
          Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_HOS_CLOCK_SHOW);
        }
      }
    }
  }
}
