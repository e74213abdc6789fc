/*
 * Shows a list of payroll line items. The activity hosts one list fragment, reloads the items
 * through a loader on every resume, and asks PayrollManager to synchronize until a sync succeeds.
 * Sync results arrive through the onEvent handlers: a changed event marks the state synced and
 * restarts the loader, and a failure event marks it unsynced and flags the fragment as failed.
 * Each finished load goes to onLoadComplete, which decides what the fragment shows from whether
 * data exists and whether a sync has happened. The synced flag survives recreation through the
 * saved instance state.
 */
package com.tordevio.app.payroll;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.event.PayrollChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaycheckListActivity extends InjectingActionBarDrawerActivity implements
    LoaderManager.LoaderCallbacks<List<LineItem>> {

  protected static final String TAG_PAYCHECK_LIST_FRAGMENT = "TAG_PAYCHECK_LIST_FRAGMENT";

  public static final String ARG_PAYROLL_TITLE = "ARG_PAYROLL_TITLE";

  private static final String LOG_TAG = PaycheckListActivity.class.getName();

  @Inject protected IConfig mConfig;
  @Inject protected PayrollManager mPayrollManager;
  @Inject protected EventBus mEventBus;

  protected List<LineItem> mPaychecks;
  protected boolean mSynced = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(LOG_TAG, "PaycheckListActivity.onCreate(): " + (savedInstanceState == null));

    super.onCreate(savedInstanceState);
    // The window feature must be requested before setContentView. It enables the spinner that
    // refresh and the failure handler turn off.
    supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.activity_paycheck_list);
    String title = getIntent().getStringExtra(ARG_PAYROLL_TITLE);
    getSupportActionBar().setTitle(title);

    // On recreation the fragment manager restores the existing fragment under the same tag, so the
    // fragment is added only on first creation.
    if (savedInstanceState == null) {
      setupNavigationDrawer();

      PaycheckListFragment paycheckListFragment = new PaycheckListFragment();
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.paycheck_container, paycheckListFragment, TAG_PAYCHECK_LIST_FRAGMENT)
          .commit();
    }

  }

  protected void refresh() {
    Log.d(LOG_TAG, "Starting payroll database loader 16");
    // restartLoader discards any earlier loader with this id, so the data is queried again instead
    // of a cached result being delivered.
    getSupportLoaderManager().restartLoader(Application.PAYROLL_LOADER_ID, null, this);

    if (mSynced) {
      setSupportProgressBarIndeterminateVisibility(false);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    refresh();
    // A sync is requested on each resume until a PayrollChangedEvent sets mSynced.
    if (!mSynced) {
      mPayrollManager.synchronize();
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onCreate and before onResume, so a restored true flag stops onResume from
    // syncing again.
    mSynced = savedInstanceState.getBoolean(SYNC_STATE);

  }

  private static final String SYNC_STATE = "syncState";

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean(SYNC_STATE, mSynced);
  }

  @Override
  protected DrawerLayout getDrawerLayoutView() {
    return (DrawerLayout)findViewById(R.id.drawer_layout);
  }

  public void onEvent(PayrollChangedEvent event) {
    Log.d(LOG_TAG, "PaycheckListChangedEvent!");
    mSynced = true;
    refresh();
  }

  public void onEvent(SynchronizeFailedEvent event) {
    Log.d(LOG_TAG, "SynchronizeFailedEvent!");
    // Leaving the flag false means the next resume, or a null load, retries the sync.
    mSynced = false;

    getListFragment().setFailed(true);
    setSupportProgressBarIndeterminateVisibility(false);
  }

  protected PaycheckListFragment getListFragment() {
    return (PaycheckListFragment) getSupportFragmentManager()
       .findFragmentByTag(TAG_PAYCHECK_LIST_FRAGMENT);
  }

  private void onLoadComplete() {
    Log.d(LOG_TAG, "onLoadComplete(): " + mSynced);
    // With null data and no sync, a sync is started and the adapter is removed. Null data after a
    // sync shows an empty list. An empty list also resets the failure text to the normal empty
    // message.
    if (mPaychecks == null) {

      if (!mSynced) {
        mPayrollManager.synchronize();
        getListFragment().setPaychecks(null, mSynced);
      } else {
    	getListFragment().setPaychecks(new ArrayList<LineItem>(), mSynced);
      }
    } else if (mPaychecks.isEmpty()) {
      getListFragment().setPaychecks(mPaychecks, mSynced);

      getListFragment().setFailed(false);
    } else {
      getListFragment().setPaychecks(mPaychecks, mSynced);

    }
  }

  @Override
  public AsyncTaskLoader<List<LineItem>> onCreateLoader(int id, Bundle args) {
    // Only PAYROLL_LOADER_ID is served. Any other id gets no loader.
    if (id != Application.PAYROLL_LOADER_ID) {
      return null;
    }
    Log.d(mConfig.getTag(), "Initialized PaycheckListActivity loader");
    return mPayrollManager.createLoader(PaycheckListActivity.this, 0L);
  }

  @Override
  public void onLoadFinished(Loader<List<LineItem>> loader, List<LineItem> data) {
    // Results from other loaders are ignored, so mPaychecks only ever holds payroll data.
    if (Application.PAYROLL_LOADER_ID == loader.getId()) {
      Log.d(mConfig.getTag(), "PaycheckListActivity loader finished; data=" + data);
      mPaychecks = data;
      onLoadComplete();
    }
  }

  @Override
  public void onLoaderReset(Loader<List<LineItem>> loader) {
  }
}
