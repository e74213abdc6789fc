package com.tordevio.app.loads;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Activity that shows a list of loads.
 */
public class LoadListActivity extends InjectingActionBarDrawerActivity 
  implements LoadListFragment.Callbacks, LoadTaskFragment.Callbacks {
  /**
   * Tag for log output; the fully qualified class name keeps entries distinct from other
   * activities.
   */
  private static final String LOG_TAG = LoadListActivity.class.getName();
  
  @Inject protected AuthManager mAuth;
  @Inject protected Authentication mAuthentication;
  @Inject protected IConfig mConfig;
  @Inject protected LoadManager mLoadManager;
  private SharedPreferences mPreferences;
  
  protected static final String TAG_LOAD_LIST_FRAGMENT = "TAG_LOAD_LIST_FRAGMENT";
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
  public static final String TAG_LOAD_DETAIL_FRAGMENT = "TAG_LOAD_DETAIL_FRAGMENT";
  
  public static final String ACTIVE_LOADS = "active-loads";
  
  /**
   * Set between SynchronizeStartedEvent and the matching ended or failed event, so onLoadComplete
   * can tell whether a sync is still running.
   */
  protected boolean mSynchronizing = false;
  protected boolean mActiveLoads = true;
  /**
   * Set only by UpdateLoadsEvent; when the next sync ends or fails, the selected load is reloaded
   * into the detail fragment.
   */
  private boolean isRefreshing = false;
  /**
   * The load shown in the tablet detail pane; onItemSelected can set it to null when the id is
   * unknown to the load manager.
   */
  protected Load mSelectedLoad;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Must be requested before setContentView, or the window feature cannot be applied.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_load_list);
    
    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    // The check keeps a second register call from failing if the activity is already subscribed.
    if (!mEventBus.isRegistered(this)) {
      mEventBus.register(this);
    }
    
    // On recreation the drawer and fragments are restored by the framework, so they are built only
    // on first creation.
    if (savedInstanceState == null) {
      setupNavigationDrawer();
    }

    if (Prefs.hasIdentity(this)) {
      // Defaults to true; only an explicit false extra, as sent by onHistorySelected, switches
      // this screen to history.
      mActiveLoads = getIntent().getBooleanExtra(ACTIVE_LOADS, true);
      if (!mActiveLoads) {
        setTitle(getString(R.string.title_history));
      } else {
        setTitle(getString(R.string.title_loads));
      }

      if (savedInstanceState == null) {
        setupFragments();
      }
    } else {
      // Without a stored identity no fragments are created, so getFragment and getTaskFragment
      // return null for this instance.
      startActivity(new Intent(this, LoginActivity.class));
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Starting a service can throw IllegalStateException when the app is not allowed to start it
    // at that moment; the failure is logged and the screen carries on.
    try {
      startService(new Intent(this, UploadService.class));
    } catch (IllegalStateException e) {
      Log.w(LOG_TAG, "Failed to start UploadService: " + e.getMessage());
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    // Unregistering here pairs with the register call in onCreate so the bus stops delivering
    // events to a destroyed activity.
    if (mEventBus.isRegistered(this)) {
      mEventBus.unregister(this);
    }
  }
  
  protected void setupFragments() {
    LoadListFragment newLoadListFragment = null;
    // Only a missing list fragment is replaced, so an existing one keeps its state.
    if (getFragment() == null) {
      newLoadListFragment = new LoadListFragment();
      getSupportFragmentManager().beginTransaction()
        .replace(R.id.loads_container, newLoadListFragment, TAG_LOAD_LIST_FRAGMENT)
        .commit();
    }

    if (getTaskFragment() == null) {
      // The task fragment has no view and is found by tag; it is created once with the
      // active/history flag.
      LoadTaskFragment taskFragment = LoadTaskFragment.newInstance(mActiveLoads);
      getSupportFragmentManager().beginTransaction()
        .add(taskFragment, TAG_TASK_FRAGMENT).commit();
    } else {
      // Fetch again if the task fragment has no loads yet, otherwise reuse the ones it holds.
      if (getTaskFragment().getLoads() == null) {
        // This branch needs an existing list fragment; on this path it was created above or
        // already existed.
        getTaskFragment().refetch();
      } else {
        getFragment().setLoads(getTaskFragment().getLoads(),
                               getTaskFragment().getRescanRequests());
      }
    }
    
    // Tablets open the requested load directly in the detail pane at launch.
    if (mIsTablet && getIntent().hasExtra("ARG_LOAD_ID")) {
      onItemSelected(getIntent().getStringExtra("ARG_LOAD_ID"));
    }
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout) findViewById(R.id.drawer_layout);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // When a detail fragment is already shown, the placeholder teaser would otherwise cover it.
    if (mIsTablet && getDetailFragment() != null) {
      findViewById(R.id.load_teaser).setVisibility(View.GONE);
    }

    if (Prefs.hasIdentity(this)) {
      verify();
    }

    // Runs on every resume, even without an identity; it does nothing until the task fragment
    // exists.
    refresh();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    
    // History screens are opened with a left slide, so going back slides them out to the right.
    if (!mActiveLoads) {
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }
  
  /**
   * Extracting the results from a just finished activity.
   * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
   * @param resultCode The integer result code returned by the child activity through its setResult().
   * @param intent An Intent, which can return result data to the caller.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    
    // On tablets the detail fragment is passed results explicitly so results reach it too.
    if (mIsTablet && getDetailFragment() != null) {
      getDetailFragment().onActivityResult(requestCode, resultCode, intent);
    }
    
    // Any returning child activity may have changed loads, so the list is always refreshed.
    refresh();
  }
  
  /**
   * Called when the scan documents button is clicked.
   * @param v The view that was clicked
   */
  public void scanDocs(View v) {
    // Disabled for the duration of the handler to block a second tap from launching twice.
    v.setEnabled(false);

    // Create and launch an intent to the scanning activity
    int position = getFragment().getListView().getPositionForView(v);
    if (position != AdapterView.INVALID_POSITION) {
      Intent intent = new Intent(this, PageListActivity.class);
      Map<String, Object> data = new HashMap<String, Object>();

      ScanFlowHelper.fillPageListIntent(intent, getFragment().getLoadAt(position), data);
      intent.putExtra("ARG_PASSTHRU", true);

      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    
    v.setEnabled(true);
  }

  /**
   * Called when the rescan button is clicked.
   * @param v The view that was clicked
   */
  public void rescanDocs(View v) {
    v.setEnabled(false);
    int position = getFragment().getListView().getPositionForView(v);
    if (position != AdapterView.INVALID_POSITION) {
      Intent intent = new Intent(this, RescanRequestListActivity.class);
      intent.putExtra("ARG_LOAD_ID", getFragment().getLoadAt(position).getId());
      Analytics.logEvent(Analytics.LoadsEvent.LOAD_LIST_RESCAN);

      // Started for result so that onActivityResult refreshes the list when rescanning finishes.
      startActivityForResult(intent, 0);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
    
    v.setEnabled(true);
  }
  
  /**
   * Retrieve the Load List Fragment
   * @return Load List Fragment if it exists, null otherwise
   */
  protected LoadListFragment getFragment() {
    return (LoadListFragment)getSupportFragmentManager()
      .findFragmentByTag(TAG_LOAD_LIST_FRAGMENT);
  }
  
  /**
   * Retrieve the Load Detail Fragment.
   * @return Load Detail Fragment if it exists, null otherwise
   */
  protected LoadDetailFragment getDetailFragment() {
    return (LoadDetailFragment) getSupportFragmentManager()
      .findFragmentByTag(TAG_LOAD_DETAIL_FRAGMENT);
  }
  
  /**
   * Retrieve the Load Fragment
   * @return Load Fragment if it exists, null otherwise
   */
  protected LoadTaskFragment getTaskFragment() {
    return (LoadTaskFragment) getSupportFragmentManager()
      .findFragmentByTag(TAG_TASK_FRAGMENT);
  }
  
  protected void verify() {
    // A null token is still allowed; verification then runs without a registration id.
    String gcmId = MessageSubscriptionManager.Companion.getToken(this);

    HashMap<String, String> config = new HashMap<>();
    if (gcmId != null) {
      config.put("gcm_registration_id", gcmId);
    } else {
      Log.w(LOG_TAG, "Unabled to find gcmId");
    }

    String savedSettingsJson = mPreferences.getString("PREF_SAVED_SETTINGS", null);
    if (savedSettingsJson != null) {
      // Stored settings must be a JSON object; other JSON makes getAsJsonObject throw.
      JsonObject savedSettings = new JsonParser().parse(savedSettingsJson).getAsJsonObject();
      mAuth.verify(Prefs.getIdentity(this), config, savedSettings);
    } else {
      mAuth.verify(Prefs.getIdentity(this), config);
    }
  }

  @Override
  public void onEvent(VerifyFailedEvent event) {

  }

  /**
   * Refreshes the list.
   */
  public void refresh() {
    Log.d(LOG_TAG, "refresh()");
    if (getTaskFragment() != null) {
      getTaskFragment().refresh();
    }
  }

  /**
   * Causes the loads from the load manager to be added to the list.
   */
  @Override
  public void refetch() {
    Log.d(LOG_TAG, "refetch()");
    if (getTaskFragment() != null) {
      getTaskFragment().refetch();
    }
  }

  /**
   * Reload the list of loads when we finish authenticating with DriveAxle.
   */
  public void onEvent(DriveAxleAuthSucceededEvent event) {
    // Does nothing until setupFragments has created the task fragment.
    refetch();
  }
  
  /**
   * Called when the synchronize started event is sent.
   * @param event
   */
  public void onEvent(SynchronizeStartedEvent event) {
    Log.d(LOG_TAG, "Synchronize started.");
    
    mSynchronizing = true;
    if (getFragment() != null) {
      getFragment().setFailed(false);
      // Only show the progress indicator when loads are already listed.
      if (getFragment().hasLoads()) { 
        setSupportProgressBarIndeterminateVisibility(true);
      }
    }
  }
  
  /**
   * Called when the synchronize ended event is sent.
   * @param event
   */
  public void onEvent(SynchronizeEndedEvent event) {
    Log.d(LOG_TAG, "Synchronize finished.");
    
    mSynchronizing = false;
    setSupportProgressBarIndeterminateVisibility(false);
    
    // The selected load is reloaded only for syncs started by UpdateLoadsEvent, and only when
    // mSelectedLoad and the detail fragment are present.
    if (isRefreshing) {
      isRefreshing = false;
      Log.d(LOG_TAG, "SynchronizeEndedEvent()");
      
      if (mSelectedLoad != null && getDetailFragment() != null) {
        mSelectedLoad = mLoadManager.getLoad(mSelectedLoad.getId());
        getDetailFragment().updateLoad(mSelectedLoad);
      }
    }
  }
  
  /**
   * Called when the synchronize event fails.
   * @param event
   */
  public void onEvent(SynchronizeFailedEvent event) {
    Log.d(LOG_TAG, "Synchronize failed.");
    
    mSynchronizing = false;
    setSupportProgressBarIndeterminateVisibility(false);
    // Shows the failure together with the last successful sync time.
    if (getFragment() != null) {
      getFragment().setFailed(true, mLoadManager.getLastSynced());
    }
    
    if (isRefreshing) {
      isRefreshing = false;
      Log.d(LOG_TAG, "SynchronizeFailedEvent()");
      
      if (mSelectedLoad != null && getDetailFragment() != null) {
        mSelectedLoad = mLoadManager.getLoad(mSelectedLoad.getId());
        getDetailFragment().updateLoad(mSelectedLoad);
      }
    }
  }
  
  public void onEvent(UpdateLoadsEvent rawEvent) {
    Log.d(LOG_TAG, "UpdateLoadsEvent.");
    
    // Marks this sync so its end or failure updates the detail pane.
    isRefreshing = true;
    mLoadManager.synchronize();
  }
  
  /**
   * Callback when an item is selected in the list fragment.
   */
  @Override
  public void onItemSelected(String id) {
    Load load = mLoadManager.getLoad(id);
    Application application = (Application) getApplication();
    // The work screen is used only when HERE credentials exist and the load is known and has the
    // trip planner enabled; otherwise the detail view is used.
    if ((application.hasHereCredentials()) && (load != null) && (load.isTripPlannerEnabled())) {
      Intent intent = new Intent(this, LoadWorkActivity.class);
      intent.putExtra("ARG_LOAD_ID", id);
      intent.putExtra(ACTIVE_LOADS, mActiveLoads);
      Analytics.logEvent(Analytics.LoadsEvent.LOAD_LIST_WORK);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    } else if (mIsTablet) { // render a detail fragment
      findViewById(R.id.load_teaser).setVisibility(View.GONE);
      mSelectedLoad = load;
      // Replacing under the detail tag lets getDetailFragment find the new fragment.
      LoadDetailFragment loadDetailFragment = LoadDetailFragment.newInstance(id,
          getIntent().getBooleanExtra("ARG_SCROLL_TO_CURRENT", false));
      getSupportFragmentManager().beginTransaction()
        .replace(R.id.load_detail_container, loadDetailFragment, LoadListActivity.TAG_LOAD_DETAIL_FRAGMENT)
        .commit();
    } else {
      Intent intent = new Intent(this, LoadDetailActivity.class);
      intent.putExtra("ARG_LOAD_ID", id);
      intent.putExtra(ACTIVE_LOADS, mActiveLoads);
      Analytics.logEvent(Analytics.LoadsEvent.LOAD_LIST_DETAIL);
      startActivity(intent);
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
  }
  
  /**
   * Callback when the history item is selected in the list fragment.
   */
  @Override
  public void onHistorySelected() {
    // Opens a new instance of this activity in history mode, rather than switching the current
    // list.
    Intent intent = new Intent(this, LoadListActivity.class);
    intent.putExtra(ACTIVE_LOADS, false);
    Analytics.logEvent(Analytics.LoadsEvent.LOAD_LIST_HISTORY);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }
  
  /**
   * Callback when the loads finish loading. Show them, and add the remote rescan requests.
   */
  @Override
  public void onLoadComplete(List<Load> loads, List<RescanRequest> rescanRequests, boolean includeMoreLoads) {
    if (loads == null || getFragment() == null) {
      return;
    }
    
    // An empty result during a sync would briefly show "No loads", so it is skipped until the sync
    // ends.
    if (loads.isEmpty() && mSynchronizing) { // Don't even show the "No loads" case if Synching.
      return;
    }
    
    getFragment().setLoads(loads, rescanRequests, includeMoreLoads);
    
    if (mIsTablet && mSelectedLoad != null) {
      // Fetches a fresh copy after new data arrives; the result can be null if the load is gone.
      mSelectedLoad = mLoadManager.getLoad(mSelectedLoad.getId());
      
      if ((mSelectedLoad != null) && (getDetailFragment() != null) ) {
        if (getFragment() != null) {
          getDetailFragment().updateLoad(mSelectedLoad);
          getFragment().setSelected(mSelectedLoad.getId());
        }
      }
    }

    // setLoads may have changed the list, so the indicator is shown again while the sync
    // continues.
    if (mSynchronizing) {
      setSupportProgressBarIndeterminateVisibility(true);
    }
  }
  
  /**
   * Compare two intents based on their components 
   * @param intent Source intent to compare to newIntent
   * @param newIntent
   * @return true if the components of both packages are equal. False otherwise.
   */
  public static boolean compareIntents(Intent intent, Intent newIntent) {
    // False when either intent has no explicit component, even if both lack one.
    return ((intent.getComponent() != null) && (newIntent.getComponent() != null) && (intent.getComponent().equals(newIntent.getComponent())));
  }
}
