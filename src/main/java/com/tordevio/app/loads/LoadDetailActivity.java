/*
 * Activity that shows one load, identified either by a deep-link order number or by the
 * ARG_LOAD_ID extra. onCreate looks the load up in LoadManager; if it is missing, a headless
 * LoadTaskFragment fetches loads and its onLoadComplete callback repeats the lookup, then either
 * shows LoadDetailFragment or shows an alert and finishes. EventBus handlers start a synchronize
 * on UpdateLoadsEvent, and the isRefreshing flag makes only that sync push a refreshed load into
 * the detail fragment. onActivityResult handles navigation and video results here and forwards
 * every other request code to the detail fragment.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.app.NavUtils;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.scanning.RescanRequest;
import com.tordevio.sdk.util.SimpleAlert;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

/**
 * Shows the details of a single load in a LoadDetailFragment.
 * Supports deep linking, where the second path segment is the order number.
 *
 */
public class LoadDetailActivity extends InjectingActionBarMotionActivity implements LoadTaskFragment.Callbacks {
    private static final String LOG_TAG = LoadDetailActivity.class.getName();

    public static final String ARG_SCROLL_TO_CURRENT = "ARG_SCROLL_TO_CURRENT";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";

    /**
     * Of these request codes only NAVIGATION_RESULT_ID is matched in onActivityResult; the rest
     * fall through to the detail fragment.
     */
    public static final int NAVIGATION_RESULT_ID = 4444;
    public static final int LOAD_ACTION_BUTTON_RESULT_ID = 6666;
    public static final int STOP_ACTION_BUTTON_RESULT_ID = 7000;
    public static final int STARTING_FEEDBACK_RESULT_ID = 8888;

    /**
     * Tags used by getTaskFragment and getFragment to find the fragments again after they are
     * added.
     */
    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";
    protected static final String TAG_DETAIL_FRAGMENT = "TAG_DETAIL_FRAGMENT";

    /**
     * Set from the extra, or filled by initializeLoad once an order-number lookup succeeds.
     */
    protected String mLoadId;
    protected String mOrderNumber;
    protected Load mLoad;
    /**
     * True for deep links; onBackPressed then uses a fade instead of the slide animation.
     */
    protected boolean mWasLinked = false;
    /**
     * Keeps a second not-found alert from opening while one is already on screen.
     */
    private boolean mAlertShowing = false;
    /**
     * Set in onActivityResult and consumed in onPostResume, so loadLoads and its fragment
     * transaction run once the activity has resumed.
     */
    private boolean mReturningWithResult = false;
    /**
     * True only between an UpdateLoadsEvent and the next sync end or failure event.
     */
    private boolean isRefreshing = false;

    @Inject protected LoadManager mLoadManager;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected Authentication mAuth;
    @Inject protected EventBus mEventBus;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Check for deep-link, otherwise check for ARG_LOAD_ID
        if(getIntent().getData() != null) {
            // Takes the second path segment, so a path such as /loads/12345 gives order number
            // 12345.
            mOrderNumber = getIntent().getData().getPathSegments().get(1);
            mWasLinked = true;
        } else if(getIntent().hasExtra(ARG_LOAD_ID)) {
            mLoadId = getIntent().getStringExtra(ARG_LOAD_ID);
        } else {
            Log.w(LOG_TAG, "No ARG_LOAD_ID specified.");
        }

        ((Application)getApplication()).setLastLoadId(mLoadId);

        // Not found locally: fetch loads, and let onLoadComplete show the details later.
        if (!initializeLoad()) {
            loadLoads();
        } else {
            if (mLoad.getDisplayIdentifierTitle() != null) {
                // The prefix and identifier are joined with no separator, so a prefix must carry
                // its own spacing.
                setTitle(mLoad.getDisplayIdentifierTitle() + mLoad.getDisplayIdentifier());
            } else {
                setTitle(getString(R.string.label_load_number) + mLoad.getDisplayIdentifier());
            }
            // On recreation the fragment manager restores the detail fragment, so it is only
            // created on first launch.
            if(savedInstanceState == null) {
                showLoadDetails();
            }
        }

        // Conversations are synced on every creation, whether or not the load was found.
        mConversationManager.sync(false);
	}

	/**
	 * The load id takes precedence over the order number; an order-number hit also fills mLoadId
	 * so later lookups by id work. With both null, mLoad keeps its old value and the result
	 * depends on it.
	 */
	protected boolean initializeLoad() {
        if (mLoadId != null) {    // operation by ARG_LOAD_ID
            mLoad = mLoadManager.getLoad(mLoadId);
        } else if (mOrderNumber != null) {    // operation by orderNumber
            mLoad = mLoadManager.getLoadByOrderNumber(mOrderNumber);
            if (mLoad != null) {
                mLoadId = mLoad.getId();
            }
        }
        return mLoad != null;
    }
	
	/**
	 * Adds the headless task fragment once, under a tag and without a container; if it already
	 * exists but holds no loads it refetches, and if it already has loads nothing happens.
	 */
	protected void loadLoads() {
	    Log.d(LOG_TAG, "loadLoads()");
	    if(getTaskFragment() == null) {
            LoadTaskFragment fragment = LoadTaskFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(fragment, TAG_TASK_FRAGMENT).commit();
        } else if (getTaskFragment().getLoads() == null) {
            getTaskFragment().refetch();
        }
	}
	
	protected void handleLoadNotFound() {
        // A blank or null identifier falls back to the generic message and leaves the title
        // unchanged.
        String by = (mLoadId != null ? mLoadId : mOrderNumber);
        Log.e(LOG_TAG, "Load " + by + " not found. Showing LoadListActivity instead.");
        String message = getString(R.string.error_dialog_message);
        if (by != null && !by.trim().equals("")) {
            message = getString(R.string.error_dialog_message_load, by);
            setTitle(getString(R.string.label_load_number) + by);
        }
        if (!mAlertShowing) {
            mAlertShowing = true;
            Analytics.logEvent(Analytics.LoadsEvent.LOAD_DETAIL_NOT_FOUND);
            // Confirming the alert clears the flag and closes the activity.
            SimpleAlert.showAlert(this, getString(R.string.error_dialog_title), message, (dialog, whichButton) -> {
                dialog.dismiss();
                mAlertShowing = false;
                finish();
            });
        }
    }

    protected void showLoadDetails() {
        // The scroll flag defaults to false when the caller did not pass it.
        LoadDetailFragment fragment = LoadDetailFragment.newInstance(mLoadId, getIntent().getBooleanExtra(ARG_SCROLL_TO_CURRENT, false));
        // replace keeps a single detail fragment in the container even when this runs more than
        // once.
        getSupportFragmentManager().beginTransaction().replace(R.id.load_detail_container, fragment, TAG_DETAIL_FRAGMENT).commit();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, LoadListActivity.class);
			// With the "active-loads" extra the flag is passed on and the list is reached by
			// navigating up; without it a new list activity is started with CLEAR_TOP.
			if (getIntent().hasExtra("active-loads")) {
				intent.putExtra("active-loads", getIntent().getBooleanExtra("active-loads", true));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				NavUtils.navigateUpTo(this, intent);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, LoadListActivity.class);
        // Same "active-loads" rule as the home button; otherwise normal back handling finishes
        // this activity.
        if (getIntent().hasExtra("active-loads")) {
            intent.putExtra("active-loads", getIntent().getBooleanExtra("active-loads", true));
            NavUtils.navigateUpTo(this, intent);
        } else {
            super.onBackPressed();
        }
        if (mWasLinked) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (mReturningWithResult) {
            loadLoads();
        }
        mReturningWithResult = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(LOG_TAG, "onActivityResult(): " + requestCode + ", " + resultCode);
		if (requestCode == LoadDetailActivity.NAVIGATION_RESULT_ID) {
			// Only a successful result for a trip-planner load expands the arrived stop; any other
			// result reloads the loads after resume.
			if (resultCode == RESULT_OK && mLoad.isTripPlannerEnabled()) {
				// Just arrived at stop
				Long stopNumber = intent.getLongExtra("STOP_NUMBER_ARRIVED", 0);
				mLoad.getStop(stopNumber).setExpanded(true);

				getFragment().scrollToStop(stopNumber);
			} else {
				mReturningWithResult = true;
			}
		} else if (requestCode == 777) {
			if (resultCode == RESULT_OK) {
				String completionIntentExtra = intent.getStringExtra("COMPLETION_EXTRA");
				long videoId = intent.getLongExtra("VIDEO_ID", 0);

				Log.d(LOG_TAG, "Received result, completion: " + completionIntentExtra + ", " + videoId);

				VideoEvent.Type type = "COMPLETE".equals(completionIntentExtra) ?
						VideoEvent.Type.COMPLETE : VideoEvent.Type.PARTIAL;

				mConversationManager.saveVideoEvent(videoId, type);
			}
		} else {
			getFragment().onActivityResult(requestCode, resultCode, intent);
		}
	}

    /**
     * EventBus delivers events to these onEvent methods by parameter type.
     */
    public void onEvent(UpdateLoadsEvent event) {
        Log.d(LOG_TAG, "UpdateLoadsEvent.");
        mLoadManager.synchronize();
        isRefreshing = true;
        Analytics.logEvent(Analytics.LoadsEvent.UPDATE_LOADS_RECEIVED);
    }

    /**
     * Ignores syncs this activity did not start, then reloads the load by id so the fragment gets
     * fresh data.
     */
    public void onEvent(SynchronizeEndedEvent event) {
        if (isRefreshing) {
            isRefreshing = false;
            Log.d(LOG_TAG, "SynchronizeEndedEvent()");
            mLoad = mLoadManager.getLoad(mLoadId);
            getFragment().updateLoad(mLoad);
        }
    }

    /**
     * On failure the fragment is refreshed with the load it already had.
     */
    public void onEvent(SynchronizeFailedEvent event) {
        if (isRefreshing) {
            isRefreshing = false;
            Log.d(LOG_TAG, "SynchronizeFailedEvent()");
            getFragment().updateLoad(mLoad);
        }
    }

    /**
     * Null when the detail fragment has not been added yet.
     */
    protected LoadDetailFragment getFragment() {
        return (LoadDetailFragment) getSupportFragmentManager().findFragmentByTag(TAG_DETAIL_FRAGMENT);
    }

    protected LoadTaskFragment getTaskFragment() {
        return (LoadTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

	@Override
	public void onLoadComplete(List<Load> loads, List<RescanRequest> rescanRequests, boolean requestStatusStillPending) {
		Log.d(LOG_TAG, "onLoadComplete()");

		if (!initializeLoad()) {
			handleLoadNotFound();
		} else {
			// Posted to the current thread's looper instead of run inside the callback; any
			// exception from showing the details is logged and dropped.
			new Handler().post(() -> {
				try {
					showLoadDetails();
				} catch (Exception e) {
					Log.d(LOG_TAG, "Error calling showLoadDetails(): " + e.getMessage());
				}
			});
		}
	}
}
