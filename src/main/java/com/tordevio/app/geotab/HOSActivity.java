/*
 * Shows a web page of hours-of-service information and drives it with injected JavaScript. The
 * activity gets its URL and scripts from the HOSInfo held by InMotionDetector, or waits for the
 * DriverStatusManager to deliver them through updateStatus, and loads them once location
 * permission has been settled. After each page finishes, timers poll a logout script and a spinner
 * script, and event-bus requests run telematics scripts whose answers come back as events or
 * through the "Android" JavaScript bridge. The activity also binds a ClockService for as long as
 * it lives and returns to its calling activity on Up or Back.
 */
package com.tordevio.app.geotab;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.event.DriverCountEvent;
import com.tordevio.app.geotab.event.RequestClocksEvent;
import com.tordevio.app.geotab.event.RequestDriverCountEvent;
import com.tordevio.app.geotab.event.RequestDriverEvent;
import com.tordevio.app.geotab.event.StopClocksEvent;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.HOSInfo;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.web.WebUtil;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class HOSActivity extends InjectingActionBarDrawerActivity implements DriverStatusManager.Callback {
  private static final String LOG_TAG = HOSActivity.class.getName();

  /**
   * Request code matched in onRequestPermissionsResult.
   */
  private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1001;

  // the calling activity
  public static final String ARG_CALLING_ACTIVITY = "ARG_CALLING_ACTIVITY";
  /**
   * Copied onto the intent that launchIntent sends back to the calling activity.
   */
  public static final String ARG_LOAD_ID          = "ARG_LOAD_ID";

  // a team URL to load instead of the HOS url
  public static final String ARG_TEAM_URL         = "ARG_TEAM_URL";
  // the user has logged out
  public static final String ARG_LOGOUT         = "ARG_LOGOUT";

  protected WebView mWebView;
  protected Handler mHandler;
  protected String mCallingClassName;
  protected Timer mTimer;
  protected Timer mSpinnerTimer;
  protected ProgressBar mProgress;
  protected View mTabLayout;

  /**
   * Source of the page URL and of the scripts that scheduleTimer runs.
   */
  protected HOSInfo mHOSInfo;

  /**
   * True only between onResume and onPause; it gates the forwarding of InMotionEvent.
   */
  private boolean mIsActive           = false;
  /**
   * Set once a page has finished loading and cleared by showErrorMessage; while false, load
   * errors, status updates and onNewIntent are allowed to start or retry the load.
   */
  protected boolean mInitialized       = false;




  @Inject protected InMotionDetector mInMotionDetector;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d(LOG_TAG, "onCreate()");

    setContentView(R.layout.activity_hos);

    mHandler = new Handler();
    mProgress = (ProgressBar) findViewById(R.id.hos_progress);
    mTabLayout = findViewById(R.id.drawer_tab_layout);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    // The drawer is set up only on a fresh creation on tablets.
    if (savedInstanceState == null && mIsTablet) {
      setupNavigationDrawer();
    }

    if (getIntent().hasExtra(ARG_CALLING_ACTIVITY)) {
      mCallingClassName = getIntent().getStringExtra(ARG_CALLING_ACTIVITY);
      Log.d(LOG_TAG, "Calling activity: " + mCallingClassName);
    }

    // Logout takes priority. Otherwise, known HOS info with a URL is loaded, known HOS info
    // without a URL shows the error and returns before the clock service starts, and missing HOS
    // info registers this activity as a callback and waits for updateStatus.
    if (getIntent().hasExtra(ARG_LOGOUT)) {
      // We just want to visit the logout URL, and then exit. The other case of this is if
      // this activity is in the background and the user logs out, which is handled by onNewIntent
      handleLogout(false);
      return;
    } else if (mInMotionDetector.getHOS() != null) {
      if (mInMotionDetector.getHOS().url != null) {
        init(savedInstanceState, false);
      } else {
        showErrorMessage();
        return;
      }
    } else {
      Log.d(LOG_TAG, "HOS is null, scheduling...");

      mInMotionDetector.getDriverStatusManager().addCallback(this, "HOSActivity");
      // begin() is called only when the manager is not already running, so a repeated entry does
      // not restart it.
      if (!mInMotionDetector.getDriverStatusManager().isActive()) mInMotionDetector.getDriverStatusManager().begin();
    }

    try {
      // The clock service starts only for an identity that has hours-of-service JavaScript; any
      // exception along the way is logged rather than thrown.
      boolean shouldStartService = false;
      Authentication identity = Prefs.getIdentity(this);
      shouldStartService = (identity != null);

      shouldStartService = shouldStartService & identity.hasHoursOfServiceJavascript();
      if (shouldStartService) {
        Log.d(LOG_TAG, "Starting clock service...");
        startService();
      } else {
        Log.d(LOG_TAG, "Skipping clock service...");
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "Exception occurred attempting to start clock service, ", e);
    }

    if (mTabLayout != null) {
      KeyboardUtil.setKeyboardVisibilityListener(this, keyboardVisible -> {
        int orientation = getResources().getConfiguration().orientation;
        Log.d(LOG_TAG, "Keyboard visible: " + keyboardVisible + ", orientation: " + orientation);

        // The tab layout is hidden only while the keyboard shows in landscape; every other
        // combination makes it visible again.
        if (keyboardVisible && orientation == Configuration.ORIENTATION_LANDSCAPE) {
          mTabLayout.setVisibility(View.GONE);
        } else {
          mTabLayout.setVisibility(View.VISIBLE);
        }
      });
    }
  }

  @Override public void onPause() {
    super.onPause();

    // Timers stop while paused; onResume restarts them only after a page has loaded.
    cancelTimer();

    // The activity stays registered on the event bus while paused; it is unregistered only in
    // onDestroy.
    if (!mEventBus.isRegistered(this)) mEventBus.register(this);
    mIsActive = false;
  }

  @Override public void onResume() {
    super.onResume();

    mIsActive = true;

    if (mInitialized) {
      scheduleTimer();
    }
  }

  @Override protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }


  /**
   * If alreadyHasPermission is false and a permission request is issued, this returns without
   * loading; onRequestPermissionsResult then calls it again with true. The URL comes from the
   * team-URL extra first, and from the HOS info second.
   */
  private void init(Bundle savedInstanceState, boolean alreadyHasPermission) {
    if (alreadyHasPermission || checkAndRequestPermissions()) {
      String url = null;
      mHOSInfo = mInMotionDetector.getHOS();
      initWebView(savedInstanceState);
      if (getIntent() != null && getIntent().hasExtra(ARG_TEAM_URL)) {
        url = getIntent().getStringExtra(ARG_TEAM_URL);
      } else if (mHOSInfo != null) {
        url = mHOSInfo.url;
      } else {
        showErrorMessage();
      }
      Log.d(LOG_TAG, "HOS Url: " + url);
      mWebView.loadUrl(url);
    }
  }

  /**
   * Handles a new intent for this existing instance: a team URL is loaded at once, logout is
   * routed to handleLogout, and otherwise the HOS page is loaded or awaited, but only if nothing
   * has loaded yet.
   */
  @Override public void onNewIntent(Intent intent) {
    setIntent(intent);

    if (mIsTablet) {
      populateNavigationDrawer();
    }

    if (intent.hasExtra(ARG_CALLING_ACTIVITY)) {
      mCallingClassName = intent.getStringExtra(ARG_CALLING_ACTIVITY);
      Log.d(LOG_TAG, "onNewIntent() - Calling activity: " + mCallingClassName);
    }

    String url;

    Log.d(LOG_TAG, "onNewIntent(): " + mInitialized);

    if (intent != null && intent.hasExtra(ARG_TEAM_URL)) {
      url = intent.getStringExtra(ARG_TEAM_URL);
      Log.d(LOG_TAG, "Found team url: " + url);
      // The web view is created here when a team URL arrives before any init has run.
      if (mWebView == null) initWebView(null);
      mWebView.loadUrl(url);
    } else if (intent.hasExtra(ARG_LOGOUT)) {
      Log.d(LOG_TAG, "has logout intent");
      // A session that has already loaded gets the logout URL without credentials.
      handleLogout(mInitialized);
    } else {
      Log.d(LOG_TAG, "No logout");
      checkAndRequestPermissions();
      if (!mInitialized) {
        if (mInMotionDetector.getHOS() == null) {
          Log.d(LOG_TAG, "HOS is null, scheduling...");

          mInMotionDetector.getDriverStatusManager().addCallback(this, "HOSActivity");
          if (!mInMotionDetector.getDriverStatusManager().isActive())
            mInMotionDetector.getDriverStatusManager().begin();
        } else {
          if (mInMotionDetector.getHOS() != null && mInMotionDetector.getHOS().url == null) {
            showErrorMessage();
          } else {
            init(null, true);
          }
        }
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Log.d(LOG_TAG, "onDestroy()");

    // The timers are cancelled and mWebView is nulled in finally, so any task still queued sees
    // null and returns early.
    cancelTimer();
    mHOSInfo = null;
    if (mWebView != null) {
      try {
        mWebView.clearCache(true);
        mWebView.destroy();
      } catch (Exception e) {
        Log.w(LOG_TAG, "Error attempting to clear cache...: " + e.getMessage());
      } finally {
        mWebView = null;
      }
    }

    stopService();

    if (mEventBus.isRegistered(this)) mEventBus.unregister(this);

  }

  @Override public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up and Back both go through launchIntent, so navigation returns to the calling activity
        // or the dashboard.
        launchIntent();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public void onBackPressed() {
    cancelTimer();
    launchIntent();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // initWebView restores this state when onCreate receives the bundle.
    if (mWebView != null) mWebView.saveState(outState);
  }

  /**
   * Logout entry point
   */
  protected void handleLogout(boolean isActive) {
    // Sets mIsLogout so that ReloadTask posts a LogoutEvent when the logout script reports
    // completion. With no identity or no telematics, nothing is loaded; isActive false selects the
    // URL with credentials, and true the URL without them.
    Log.d(LOG_TAG, "handleLogout(): " + isActive);

    mIsLogout = true;

    initWebView(null);
    String url = null;

    Authentication identity = Prefs.getIdentity(this);

    if (identity == null || identity.getTelematics() == null) {
      Log.d(LOG_TAG, "No logout url available");
    } else if (!isActive) {
      Log.d(LOG_TAG, "Use logout url with credentials");
      url = identity.getTelematics().logoutUrlWithCredentials;
    } else {
      Log.d(LOG_TAG, "Use url without credentials");
      url = identity.getTelematics().logoutUrlWithoutCredentials;
    }

    Log.d(LOG_TAG, "Logout Url: " + url);
    if (url != null) mWebView.loadUrl(url);




    // HOS info is still fetched so that scheduleTimer has the logout script once the logout page
    // finishes.
    if (mInMotionDetector.getHOS() == null) {
      Log.d(LOG_TAG, "HOS is null, scheduling...");

      mInMotionDetector.getDriverStatusManager().addCallback(this, "HOSService");
      if (!mInMotionDetector.getDriverStatusManager().isActive()) mInMotionDetector.getDriverStatusManager().begin();
    } else {
      mHOSInfo = mInMotionDetector.getHOS();
      Log.d(LOG_TAG, "HOS, not null: " + mHOSInfo);
    }
  }


  /**
   * Replaces any earlier web view in the container. Only a fresh setup installs the clients, the
   * bridge and the settings; a restore from saved state applies none of these.
   */
  protected void initWebView(Bundle savedInstanceState) {
    Log.d(LOG_TAG, "initWebView()");

    ViewGroup containerView = (ViewGroup) findViewById(R.id.hos_container);
    containerView.removeAllViews();

    mWebView = new MediaWebView(this);
    mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    if (savedInstanceState == null) {
      Log.d(LOG_TAG, "initWebView: creating new webview.");

      mWebView.setWebViewClient(new WebViewClient() {
        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override public void onPageFinished(WebView view, String url) {
          // onPageFinished fires for every loaded page, so both timers are restarted on each
          // navigation.
          showContent();
          scheduleTimer();



          mInitialized = true;
          if (mWebView != null) {
            // If the page exposes window.webViewLayer, its driverActionNecessary is replaced so
            // that a truthy first argument calls Android.postMessage() on the bridge; the script
            // returns true or false, which is only logged.
            String js = "(function() {";
            js += "if(window.webViewLayer) {";
            js += "window.webViewLayer.driverActionNecessary = function(mysteriousBoolean, targetPage) {";
            js += "console.log('mysterious: ' + mysteriousBoolean + ', ' + targetPage);";
            js += "if(mysteriousBoolean){Android.postMessage();}";
            js += "};";
            js += "return true;";
            js += "} else {";
            js += "return false;";
            js += "}";
            js += "})();";

            mWebView.evaluateJavascript(js, new ValueCallback<String>() {
              @Override public void onReceiveValue(String value) {
                Log.d(LOG_TAG, "Returned WebAppInterface execution: " + value);
              }
            });
          }
        }

        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
          // Load errors show the error screen only before the first page has finished; later
          // errors are ignored.
          if (!mInitialized) {
            Log.d(LOG_TAG, "onReceiveError(): " + error.toString());

            showErrorMessage();
          }
        }
      });

      mWebView.setWebChromeClient(new WebChromeClient() {

        @Override public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
          // Grants geolocation to every origin without asking the user and does not retain the
          // grant.
          callback.invoke(origin, true, false);
        }

        @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
          Log.d(LOG_TAG, "JS CONSOLE: " + consoleMessage.message());
          // Returning true marks the console message as handled.
          return true;
        }

      });

      // These interfaces are removed before the bridge is added as "Android", the name that the
      // injected scripts call.
      mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
      mWebView.removeJavascriptInterface("accessibility");
      mWebView.removeJavascriptInterface("accessibilityTraversal");
      mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
      WebSettings webSettings = mWebView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
      webSettings.setDatabaseEnabled(true);
      webSettings.setDomStorageEnabled(true);
      webSettings.setAllowFileAccess(true);
      webSettings.setGeolocationEnabled(true);

      // The app cache is stored under the app's cache directory.
      webSettings.setAppCachePath(getCacheDir().getAbsolutePath());
      webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

      webSettings.setAppCacheEnabled(true);

      webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
    } else {
      Log.d(LOG_TAG, "restoring webview state");
      mWebView.restoreState(savedInstanceState);
    }

    WebUtil.handleHardwareAcceleration(mWebView);

    containerView.addView(mWebView);

  }

  private void showErrorMessage() {
    // Clearing mInitialized lets a later updateStatus or onNewIntent retry the load.
    mInitialized = false;
    mProgress.setVisibility(View.GONE);
    findViewById(R.id.hos_container).setVisibility(View.GONE);
    findViewById(R.id.hos_error).setVisibility(View.VISIBLE);
  }

  private void showContent() {
    mProgress.setVisibility(View.GONE);
    findViewById(R.id.hos_container).setVisibility(View.VISIBLE);
    findViewById(R.id.hos_error).setVisibility(View.GONE);
  }

  /**
   * Goes to the activity named by ARG_CALLING_ACTIVITY, or to the dashboard when none was given;
   * if that class cannot be loaded, the failure is logged and no activity starts, but the fade
   * transition is still applied. Clearing mIsLogout stops a later ReloadTask completion from
   * posting a LogoutEvent.
   */
  private void launchIntent() {
    if (mIsLogout) {
      Log.d(LOG_TAG, "Clear logout flag");
      mIsLogout = false;
    }

    if (mCallingClassName == null) {
      startActivity(new Intent(this, DashboardActivity.class));
    } else {
      try {
        Class<?> clz = Class.forName(mCallingClassName);
        Intent callingIntent = new Intent(this, clz);

        if (getIntent().hasExtra(ARG_LOAD_ID)) {
          callingIntent.putExtra(ARG_LOAD_ID, getIntent().getStringExtra(ARG_LOAD_ID));
        }

        startActivity(callingIntent);
      } catch (Exception e) {
        Log.e(LOG_TAG, "Failed to create intent for class: " + mCallingClassName);
      }
    }
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }

  private void scheduleTimer() {
    Log.d(LOG_TAG, "scheduleTimer()");
    // Cancelling first ensures there is never more than one timer of each kind.
    cancelTimer();

    if (mHOSInfo != null && mHOSInfo.logoutJavascript != null) {
      mTimer = new Timer();
      // The logout script is first polled after 1000 ms and then every 1200 ms until it reports
      // completion.
      mTimer.schedule(new ReloadTask(mHOSInfo.logoutJavascript), 1000, 1200);
    } else {
      Log.d(LOG_TAG, "No logout javascript found.");
    }

    if (mHOSInfo != null && mHOSInfo.spinnerJavascript != null) {
      mSpinnerTimer = new Timer();
      // Runs once, 30 * 1000 = 30000 ms after the page finishes.
      mSpinnerTimer.schedule(new SpinnerTask(mHOSInfo.spinnerJavascript), 30 * 1000);
    } else {
      Log.d(LOG_TAG, "No spinner javascript found.");
    }
  }


  /**
   * Each timer is cancelled, purged and nulled, so the null checks here and in scheduleTimer see
   * that no timer is running.
   */
  private void cancelTimer() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }

    if (mSpinnerTimer != null) {
      mSpinnerTimer.cancel();
      mSpinnerTimer.purge();
      mSpinnerTimer = null;
    }

  }

  /**
   * DriverStatusManager callback. status is only logged, and nothing happens once a page has
   * loaded; before that, non-null HOS info loads its URL and null shows the error screen.
   */
  @Override public void updateStatus(Boolean status, HOSInfo hos) {
    Log.d(LOG_TAG, "HOSActivity.updateStatus: " + status);

    if (hos != null && !mInitialized) {
      initWebView(null);
      mHOSInfo = hos;
      String url = mHOSInfo.url;

      Log.d(LOG_TAG, "HOS Url: " + url);
      mWebView.loadUrl(url);
    } else if (hos == null && !mInitialized) {
      showErrorMessage();
    }
  }

  /**
   * Runs on the timer thread and posts to mHandler so the WebView is used on the thread that
   * created the handler; mWebView is checked on both threads because onDestroy may null it in
   * between.
   */
  public class ReloadTask extends TimerTask {
    private String logoutJavascript;

    public ReloadTask(String logout) {
      super();

      this.logoutJavascript = logout;
    }

    @Override public void run() {
      if (mWebView == null) {
        return;
      }

      mHandler.post(new Runnable() {
        @Override public void run() {
          if (mWebView == null) {
            return;
          }

          mWebView.evaluateJavascript(logoutJavascript, new ValueCallback<String>() {
            @Override public void onReceiveValue(String value) {
              // evaluateJavascript returns a JSON-encoded result, so a script that returns true
              // yields "true". Either that or a null value ends polling and finishes the activity.
              if ((value != null && value.equalsIgnoreCase("true")) || value == null) {
                // If we're logging out, post a logout event.
                if (mIsLogout) {
                  mEventBus.post(new LogoutEvent());
                }
                cancelTimer();
                finish();
              }
            }
          });
        }
      });
    }
  }

  /**
   * After 30 s, a script reporting "true" makes the page count as failed and shows the error
   * screen.
   */
  public class SpinnerTask extends TimerTask {
    private String spinnerJavascript;

    public SpinnerTask(String spin) {
      super();

      this.spinnerJavascript = spin;
    }

    @Override public void run() {
      mHandler.post(new Runnable() {
        @Override public void run() {
          Log.d(LOG_TAG, "SpinnerTask.run()");

          mWebView.evaluateJavascript(spinnerJavascript, new ValueCallback<String>() {
            @Override public void onReceiveValue(String value) {
              Log.d(LOG_TAG, "Returned spinner execution: " + value);

              if (value != null && value.equalsIgnoreCase("true")) {
                showErrorMessage();
              }
            }
          });
        }
      });
    }
  }

  // Events

  public void onEvent(LogoutEvent event) {
    Log.d(LOG_TAG, "Logout event!");

    // clear web storage
    WebStorage.getInstance().deleteAllData();

    finish();
  }

  public void onEvent(StopClocksEvent event) {
    Log.d(LOG_TAG, "StopClocks event!");
    finish();
  }

  @Override public void onEvent(InMotionEvent inmotionEvent) {
    // InMotion events are passed to the parent only while this activity is resumed.
    if (mIsActive)
      super.onEvent(inmotionEvent);
  }


  /**
   * Set by handleLogout, cleared by launchIntent and read by ReloadTask.
   */
  private boolean mIsLogout = false;

  /**
   * The request handlers below run telematics scripts; their answers come back as events or
   * through the bridge.
   */
  public void onEvent(RequestDriverCountEvent event) {
    getNumberOfDrivers();
  }

  public void onEvent(RequestDriverEvent event) {
    getDriver();
  }

  // get clock info for the driver
  public void onEvent(RequestClocksEvent event) {
    getDriverClocks();

  }

  // Check for multiple drivers
  private void getNumberOfDrivers() {
    // Posts DriverCountEvent(true) only when the script returns "true"; any other value, including
    // null, posts false. The script runs through mWebView.post, on the view's thread.
    if (mWebView == null) return;

    Authentication identity = Prefs.getIdentity(this);

    if (identity.getTelematics() != null && identity.getTelematics().allowAddDriverJavascript != null) {
      final String script = identity.getTelematics().allowAddDriverJavascript;

      mWebView.post(new Runnable() {
        @Override public void run() {
          if (mWebView == null) return;

          mWebView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override public void onReceiveValue(String value) {
              if (value != null && value.equalsIgnoreCase("true")) {
                DriverCountEvent countEvent = new DriverCountEvent(true);
                mEventBus.post(countEvent);
              } else {
                DriverCountEvent countEvent = new DriverCountEvent(false);
                mEventBus.post(countEvent);
              }
            }
          });
        }
      });
    }
  }

  private void getDriver() {
    if (mWebView == null) return;

    Authentication identity = Prefs.getIdentity(this);

    if (identity.getTelematics() != null && identity.getTelematics().userInfoJavascript != null) {

      // Prepends a global object whose summaryCallback forwards to the bridge, so the telematics
      // script can report the driver; the direct return value is ignored.
      String script = "var Eleos = {}; Eleos.summaryCallback = function(obj, msg) { Android.summaryCallback(obj, msg); };";
      script += identity.getTelematics().userInfoJavascript;

      if (mWebView == null) return;

      mWebView.evaluateJavascript(script, new ValueCallback<String>() {
        @Override public void onReceiveValue(String value) {
        }
      });
    }
  }

  private void getDriverClocks() {
    if (mWebView == null) return;

    Authentication identity = Prefs.getIdentity(this);

    if (identity.getTelematics() != null && identity.getTelematics().hoursOfServiceJavascript != null) {
      // Same pattern as getDriver, but the script reports through clockCallback.
      String script = "var Eleos = {}; Eleos.clockCallback = function(obj, msg) { Android.clockCallback(obj, msg); };";
      script += identity.getTelematics().hoursOfServiceJavascript;

      if (mWebView == null) return;

      mWebView.evaluateJavascript(script, new ValueCallback<String>() {
        @Override public void onReceiveValue(String value) {
        }
      });
    }
  }

  private boolean checkAndRequestPermissions() {
    int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

    List<String> listPermissionsNeeded = new ArrayList<>();

    // A request is issued when the permission is missing or a rationale should be shown; returning
    // false means the result arrives later in onRequestPermissionsResult.
    if (locationPermission != PackageManager.PERMISSION_GRANTED || shouldShowRequestPermissionRationale) {
      listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    if (!listPermissionsNeeded.isEmpty()) {
      ActivityCompat.requestPermissions(this,
        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
        REQUEST_ID_MULTIPLE_PERMISSIONS);

      return false;
    }

    return true;
  }

  @Override public void onRequestPermissionsResult(
    int requestCode,
    @NonNull String[] permissions,
    @NonNull int[] grantResults) {

    switch (requestCode) {
      case REQUEST_ID_MULTIPLE_PERMISSIONS: {
        boolean permissionGranted = true;

        // One denied result makes the whole request count as denied; an empty grantResults counts
        // as granted.
        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            permissionGranted = false;
            break;
          }
        }

        // When granted, the page is loaded; when denied, it is loaded anyway, without location,
        // unless a page is already showing.
        if (permissionGranted) {
          init(null, true);
        } else {
          if (!mInitialized) init(null, true);
        }
      }
    }
  }

  /**
   * Records whether startService has already bound, so each method runs its work once per bind.
   */
  private boolean isBind = false;
  private Service service;

  private final ServiceConnection connection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName className, IBinder service) {
      Log.d(LOG_TAG, "service connected");
      ClockService.ClockBinder binder = (ClockService.ClockBinder) service;
      // Keeps the ClockService instance that the binder returns.
      HOSActivity.this.service = binder.getService();
    }


    @Override public void onServiceDisconnected(ComponentName arg0) {
      Log.i(LOG_TAG, "'service disconnected'");
    }
  };

  private void startService() {
    if (isBind)
      return;

    Intent intent = new Intent(this, ClockService.class);
    try {
      // The service is bound and started, and isBind is set even if this throws.
      bindService(intent, connection, Context.BIND_AUTO_CREATE);
      startService(intent);
    } catch (Exception e) {
      Log.w(LOG_TAG, "Failed to bind service: " + e.getMessage());
    }
    isBind = true;
  }

  private void stopService() {
    Intent intent = new Intent(this, ClockService.class);
    if (!isBind)
      return;

    // Unbinds before stopping, then resets isBind so a later startService can bind again.
    unbindService(connection);
    stopService(intent);
    isBind = false;
  }

  /**
   * True only when both intents name a component and the components are equal; actions and extras
   * are ignored.
   */
  public static boolean compareIntents(Intent a, Intent b) {
    return a.getComponent() != null && b.getComponent() != null && a.getComponent().equals(b.getComponent());
  }
}
