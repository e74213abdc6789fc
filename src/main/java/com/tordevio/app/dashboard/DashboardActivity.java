package com.tordevio.app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.LoginActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.feedback.FeedbackCleanTask;
import com.tordevio.app.geotab.HOSServiceEndedEvent;
import com.tordevio.app.loads.WorkflowResultHandler;
import com.tordevio.app.loads.event.UpdateLoadsEvent;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.app.navigation.RouteLogManager;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.todo.LoadTodosTaskFragment;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kopfgeldjaeger.ratememaybe.RateMeMaybe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class DashboardActivity extends InjectingActionBarDrawerActivity
        implements AllConversationsTaskFragment.Callbacks, LoadTodosTaskFragment.Callbacks {

    private static final String LOG_TAG = DashboardActivity.class.getName();

    /**
     * Set only when an UpdateLoadsEvent starts a load sync, and cleared by the first
     * SynchronizeEndedEvent or SynchronizeFailedEvent after it, so syncs started elsewhere do not
     * reload the loads card.
     */
    private boolean isRefreshing = false;
    @Inject protected SessionManager mSessionManager;
    @Inject protected IConfig mConfig;
    @Inject protected AuthManager mAuth;
    @Inject protected LoadManager mLoadManager;
    @Inject protected RouteLogManager mRouteLogManager;

    /**
     * Each card type has one fixed tag, so the lookups below find a single card per type, and
     * addFragment uses the tag to avoid adding a type the fragment manager already holds.
     */
    private static final String TAG_CAROUSEL_ITEM = "TAG_CAROUSEL_ITEM";
    private static final String TAG_HOS_ITEM = "TAG_HOS_ITEM";
    private static final String TAG_PAYROLL_ITEM = "TAG_PAYROLL_ITEM";
    private static final String TAG_MESSAGES_ITEM = "TAG_MESSAGES_ITEM";
    private static final String TAG_LOADS_ITEM = "TAG_LOADS_ITEM";
    private static final String TAG_TODO_ITEM = "TAG_TODO_ITEM";
    private static final String TAG_INFO_ITEM = "TAG_INFO_ITEM";
    private static final String TAG_MY_TRUCK_ITEM = "TAG_MY_TRUCK_ITEM";
    private static final String TAG_NEWS_ITEM = "TAG_NEWS_ITEM";
    /**
     * Key in the identity's custom JSON under which setupRating expects the rating prompt
     * settings.
     */
    private static final String RATING_PROMPT = "rating_prompt";
    /**
     * Tag of the view-less AllConversationsTaskFragment added in onCreate; it is protected so
     * subclasses can look it up.
     */
    protected static final String TAG_CONVERSATIONS_TASK_FRAGMENT = "TAG_CONVERSATIONS_TASK_FRAGMENT";
    private SharedPreferences mPreferences;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate(): " + (savedInstanceState == null));

        setContentView(R.layout.activity_dashboard);

        // Setup the drawer menu
        if (savedInstanceState == null) {
            setupNavigationDrawer();
        }

        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar_dashboard, null);
        getSupportActionBar().setCustomView(v);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        v.setLayoutParams(params);

        mScrollView = findViewById(R.id.dashboard_scroll_view);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the ActionBar logo image
        ImageView logoView = findViewById(R.id.toolbar_logo);

        // Retrieve the logo from the authentication first
        if ((mSessionManager.getAuthentication() != null)
                && (mSessionManager.getAuthentication().getLogo() != null)) {
            // The screen density picks which of the logo's URLs to load, and Picasso fetches that
            // image into the toolbar view.
            final int densityDpi = getResources().getDisplayMetrics().densityDpi;
            String logoUrl = mSessionManager.getAuthentication().getLogo().forBestDensity(densityDpi);
            Picasso.with(this).load(logoUrl).into(logoView);
        } else {
            // Fallback, use the dashboard_logo drawable
            int logoResId = getResources().getIdentifier("dashboard_logo",
                    "drawable", getPackageName());
            // getIdentifier returns 0 when the package has no drawable of that name, and the image
            // view then keeps whatever the layout gave it.
            if (logoResId != 0) {
                logoView.setImageResource(logoResId);
            } else {
                Log.i(LOG_TAG, "No dashboard logo found.");
            }
        }

        // Without a stored identity, no cards, rating prompt or background work are set up and the
        // login screen is launched instead; this activity is not finished here.
        if (Prefs.hasIdentity(this)) {
            if (savedInstanceState == null) {
                // On recreation the fragment manager restores the cards it already holds, so they
                // are only added on a fresh start.
                setupFragments();
            }
            // Runs on every creation, not only on a fresh start.
            setupRating();

            // If it doesn't already exist
            if (getConversationsTaskFragment() == null) {
                AllConversationsTaskFragment fragment = new AllConversationsTaskFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(fragment, TAG_CONVERSATIONS_TASK_FRAGMENT)
                        .commit();
            }

            // Clean up any feedback images
            File cacheDir = getCacheDir();
            new FeedbackCleanTask(cacheDir).execute();
            // Asks the route log manager to look for stored route files and send them again, on
            // every creation while an identity is stored.
            mRouteLogManager.checkForAndResendFiles();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // startService can throw IllegalStateException when the app is not allowed to start
            // services, for example under background start limits; the failure is only logged so
            // the activity still starts.
            startService(new Intent(this, UploadService.class));
        } catch (IllegalStateException e) {
            Log.w(LOG_TAG, "Failed to start UploadService: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");
        if (Prefs.hasIdentity(this)) {
            // Verification repeats on every resume, and its success arrives later as a
            // VerifySucceededEvent.
            verify();
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return findViewById(R.id.drawer_layout);
    }

    /**
     * Builds all cards in one transaction committed at the end. fragmentIdx counts every item that
     * has a type, including unknown types that add nothing, so an unknown item still shifts the
     * column of the cards after it. Items with a null type are skipped without counting. An
     * authentication must already be set, or the first call fails.
     */
    protected void setupFragments() {
        // Add a card fragment for each dashboard item
        final List<DashboardItem> dashboard = mSessionManager.getAuthentication()
                .getDashboard();
        if (dashboard != null) {
            Log.d(LOG_TAG, "Found dashboard: " + dashboard.size());
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            int fragmentIdx = 0;
            for (DashboardItem item : dashboard) {
                if (item.getType() != null) {
                    switch (item.getType()) {
                    case CAROUSEL:
                        Fragment carouselFragment = CarouselCardFragment.newInstance(item);
                        addFragment(tx, carouselFragment, TAG_CAROUSEL_ITEM, fragmentIdx);
                        break;
                    case MESSAGES:
                        Fragment messageFragment = MessageItemFragment.newInstance(item);
                        addFragment(tx, messageFragment, TAG_MESSAGES_ITEM, fragmentIdx);
                        break;
                    case LOADS:
                        Fragment loadsFragment = LoadItemFragment.newInstance(item);
                        addFragment(tx, loadsFragment, TAG_LOADS_ITEM, fragmentIdx);
                        break;
                    case TODOS:
                        Fragment todoFragment = TodoItemFragment.newInstance(item);
                        addFragment(tx, todoFragment, TAG_TODO_ITEM, fragmentIdx);
                        break;
                    case INFO:
                        Fragment infoFragment = InfoCardFragment.newInstance(item);
                        addFragment(tx, infoFragment, TAG_INFO_ITEM, fragmentIdx);
                        break;
                    case MY_TRUCK:
                        Fragment vehicleFragment = MyTruckFragment.newInstance(item);
                        addFragment(tx, vehicleFragment, TAG_MY_TRUCK_ITEM, fragmentIdx);
                        break;
                    case PAYROLL:
                        Fragment payrollFragment = PayrollFragment.newInstance(item);
                        addFragment(tx, payrollFragment, TAG_PAYROLL_ITEM, fragmentIdx);
                        break;
                    case HOS:
                        Fragment hosFragment = HOSFragment.newInstance(item);
                        addFragment(tx, hosFragment, TAG_HOS_ITEM, fragmentIdx);
                        break;
                    case NEWS:
                        // The news card is the only one that also receives its position in the
                        // dashboard.
                        Fragment newsFragment = NewsItemFragment.newInstance(item, fragmentIdx);
                        addFragment(tx, newsFragment, TAG_NEWS_ITEM, fragmentIdx);
                        break;
                    default:
                        Log.w(LOG_TAG, "Unknown DashboardItem type: " + item.getType());
                    }

                    fragmentIdx++;
                }
            }
            // Committed even when nothing was added.
            tx.commit();
        } else {
            Log.w(LOG_TAG, "No dashboard found. :(");
        }
    }

    /**
     * Adds one card to the caller's transaction, choosing the container from the layout and the
     * card's index.
     */
    private void addFragment(FragmentTransaction tx, Fragment fragment, String itemTag,
                                    int idx) {
        // The check sees only fragments already held by the manager, not ones queued earlier in
        // tx; it keeps a repeat call after verification from duplicating cards.
        if (getSupportFragmentManager().findFragmentByTag(itemTag) == null) {
            Log.d(LOG_TAG, "addFragment: " + mIsTablet);
            // A single-column layout is detected by the presence of this view and takes precedence
            // over the two-column split.
            if (findViewById(R.id.dashboard_container) != null) {
                tx.add(R.id.dashboard_container, fragment, itemTag);
                return;
            }

            // Even indexes fill the first column and odd ones the second, so idx 0 and 2 go to
            // container 1 and idx 1 and 3 go to container 2.
            switch (idx % 2) {
            case 0:
                // First fragment goes inside container 1
                tx.add(R.id.dashboard_container_1, fragment, itemTag);
                break;
            case 1:
                // Second fragment goes inside container 2
                tx.add(R.id.dashboard_container_2, fragment, itemTag);
                break;
            }
        }
    }

    /**
     * Reads the rating prompt settings from the stored identity's custom JSON and configures the
     * prompt only when enabled is true. Every key read below must be present with the right type.
     * A missing key or a wrong type throws before run is reached, so no prompt is shown, and the
     * catch only logs the error.
     */
    protected void setupRating() {
        try {
            final JsonObject script = Prefs.getIdentity(this).getCustom();

            // Check if we have prompt data
            if (script != null && script.has(RATING_PROMPT)) {
                final JsonObject settings = script.get(RATING_PROMPT)
                        .getAsJsonObject();

                if (settings.get("enabled").getAsBoolean()) {
                    final RateMeMaybe rateMeMaybe = new RateMeMaybe(this);
                    // The minimums are passed as uses and days before the first prompt, then uses
                    // and days before a reminder.
                    rateMeMaybe.setPromptMinimums(
                            settings.get("uses_before_prompting").getAsInt(),
                            settings.get("days_before_prompting").getAsInt(),
                            settings.get("uses_before_reminding").getAsInt(),
                            settings.get("days_before_reminding").getAsInt());
                    rateMeMaybe.setDialogTitle(settings.get("alert_title").getAsString());
                    rateMeMaybe.setDialogMessage(settings.get("alert_message").getAsString());
                    rateMeMaybe.setPositiveBtn(settings.get("alert_positive_label").getAsString());
                    rateMeMaybe.setNegativeBtn(settings.get("alert_negative_label").getAsString());
                    rateMeMaybe.run();
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error in setupRate()", e);
        }
    }

    /**
     * Sends the stored identity to the auth manager for verification, with the push token when one
     * is available. When PREF_SAVED_SETTINGS holds a value, it is parsed as a JSON object and
     * passed too; otherwise the two-argument verify is used. A stored value that is not a JSON
     * object throws from the parse and is not caught here.
     */
    protected void verify() {
        final String gcmId = MessageSubscriptionManager.Companion.getToken(this);
        final HashMap<String, String> fields = new HashMap<String, String>();
        // A missing token leaves fields empty rather than holding a null entry.
        if (gcmId != null) {
            fields.put("gcm_registration_id", gcmId);
        } else {
            Log.w(LOG_TAG, "Unable to find gcmId");
        }

        final String savedSettings = mPreferences.getString(
                "PREF_SAVED_SETTINGS", null);
        if (savedSettings != null) {
            final JsonParser parser = new JsonParser();
            final JsonObject savedSettingsJson = parser.parse(savedSettings)
                    .getAsJsonObject();

            mAuth.verify(Prefs.getIdentity(this), fields, savedSettingsJson);
        } else {
            mAuth.verify(Prefs.getIdentity(this), fields);
        }
    }

    protected AllConversationsTaskFragment getConversationsTaskFragment() {
        return (AllConversationsTaskFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_CONVERSATIONS_TASK_FRAGMENT);
    }

    /**
     * Required by AllConversationsTaskFragment.Callbacks; the loaded conversations are not used
     * here.
     */
    @Override
    public void onLoadComplete(List<Conversation> result) {
        // Nothing
    }

    protected MessageItemFragment getMessageItemFragment() {
        return (MessageItemFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_MESSAGES_ITEM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.d(LOG_TAG, "onActivityResult(): " + requestCode + ", " + resultCode);

        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled result removes this extra from the activity's own intent, so later results
        // no longer see it.
        if (resultCode == Activity.RESULT_CANCELED && getIntent()
                .hasExtra("ARG_RESTART_PAGE_LIST")) {
            Log.d(LOG_TAG, "Ditching ARG_RESTART_PAGE_LIST after exiting scan");
            getIntent().removeExtra("ARG_RESTART_PAGE_LIST");
        }

        if (requestCode == WorkflowResultHandler.LOAD_ACTION_REQUEST
                || (requestCode >= WorkflowResultHandler.STOP_ACTION_REQUEST && requestCode < 8000)) {
            Log.d(LOG_TAG, "Passing to load fragment");
            LoadItemFragment fragment = getLoadFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
                return;
            }
        }

        if (resultCode != Activity.RESULT_CANCELED && intent != null) {
            String handle = intent.getStringExtra("ARG_TODO_HANDLE");
            if (intent.hasExtra("COMPLETION_EXTRA")) {
                final String videoEventTypeString = intent.getStringExtra("COMPLETION_EXTRA");
                Log.d(LOG_TAG, "Completion result: " + videoEventTypeString);
                // A missing VIDEO_ID reads as 0.
                final long videoId = intent.getLongExtra("VIDEO_ID", 0);

                final VideoEvent.Type videoEventType;
                if ("COMPLETE".equals(videoEventTypeString)) {
                    videoEventType = VideoEvent.Type.COMPLETE;
                } else {
                    videoEventType = VideoEvent.Type.PARTIAL;
                }

                if (videoEventType == VideoEvent.Type.COMPLETE) {
                    completeTodo(handle);
                } else {
                    Log.d(LOG_TAG, "Video not finished, do not complete TODO.");
                }

                mConversationManager.saveVideoEvent(videoId, videoEventType);
            } else {
                completeTodo(handle);
            }
        }
    }

    private void completeTodo(String handle) {
        if (handle != null) {
            mConversationManager.markTodoAsComplete(handle);
            TodoItemFragment todoFragment = getTodoFragment();
            if (todoFragment != null) {
                todoFragment.setCompleting(true);
            }
        } else {
            Log.w(LOG_TAG, "Unable to find handle, so cannot mark TODO as complete.");
        }
    }

    /**
     * Runs after a successful verify. Without a messages card, the conversations task fragment
     * added in onCreate is asked to sync. A returned authentication replaces the session's and
     * setupFragments runs again; cards whose tags already exist are skipped, so only new item
     * types are added.
     */
    @Override
    public void onEvent(VerifySucceededEvent event) {
        Log.d(LOG_TAG, "Verify succeeded...");

        // Ensure messaging is up to date
        if (getMessageItemFragment() == null) {
            getConversationsTaskFragment().sync();
        }

        Authentication newAuth = event.getAuthentication();
        if (newAuth != null) {
            mSessionManager.setAuthentication(newAuth);
            setupFragments();
        }
    }

    public void onEvent(HOSServiceEndedEvent event) {
        Log.d(LOG_TAG, "HOSServiceEndedEvent!!!");
        // The HOS card exists only when the dashboard includes an HOS item, so the end of the
        // service is passed on only then.
        if (getHOSFragment() != null) {
            getHOSFragment().serviceEnded();
        }
    }

    /**
     * Starts a load sync and sets isRefreshing so that the matching end or failure event reloads
     * the loads card.
     */
    public void onEvent(UpdateLoadsEvent event) {
        Log.d(LOG_TAG, "UpdateLoadsEvent.");
        mLoadManager.synchronize();
        isRefreshing = true;
        Analytics.logEvent(Analytics.LoadsEvent.UPDATE_LOADS_RECEIVED);
    }

    /**
     * Acts only on a sync started by UpdateLoadsEvent; the flag is cleared first, so a second end
     * event does nothing.
     */
    public void onEvent(SynchronizeEndedEvent event) {
        if (isRefreshing) {
            isRefreshing = false;
            Log.d(LOG_TAG, "SynchronizeEndedEvent()");
            // Reloads the loads card only when the dashboard has one.
            LoadItemFragment fragment = getLoadFragment();
            if (fragment != null) {
                fragment.loadLoads();
            }
        }
    }

    /**
     * Handled the same way as a successful end: the flag is cleared and the loads card, if any,
     * reloads.
     */
    public void onEvent(SynchronizeFailedEvent event) {
        if (isRefreshing) {
            isRefreshing = false;
            Log.d(LOG_TAG, "SynchronizeFailedEvent()");
            LoadItemFragment fragment = getLoadFragment();
            if (fragment != null) {
                fragment.loadLoads();
            }
        }
    }

    /**
     * Returns null when the dashboard has no loads card; the cast relies on setupFragments using
     * this tag only for LoadItemFragment.
     */
    private LoadItemFragment getLoadFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_LOADS_ITEM);
        if (f != null) {
            return (LoadItemFragment) f;
        }
        return null;
    }

    private TodoItemFragment getTodoFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_TODO_ITEM);
        if (f != null) {
            return (TodoItemFragment) f;
        }
        return null;
    }

    private HOSFragment getHOSFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_HOS_ITEM);
        if (f != null) {
            return (HOSFragment) f;
        }
        return null;
    }

    @Override
    public void onLoadComplete() {
        // Nothing
    }

    @Override
    public void onLoadTodosComplete(List<Todo> result) {
        TodoItemFragment todoFragment = getTodoFragment();
        if (todoFragment != null) {
            todoFragment.onLoadComplete(result);
        }
    }

    @Override
    public void onSynchronizeStarted() {
        Log.d(LOG_TAG, "Synchronize started.");
    }

    @Override
    public void onSynchronizeSucceeded() {
        Log.d(LOG_TAG, "Synchronize succeeded.");
        TodoItemFragment todoFragment = getTodoFragment();
        if (todoFragment != null) {
            todoFragment.refresh();
        }
    }

    @Override
    public void onSynchronizeFailed() {
        Log.d(LOG_TAG, "Synchronize failed.");
        TodoItemFragment todoFragment = getTodoFragment();
        if (todoFragment != null) {
            todoFragment.failed();
        }
    }
}
