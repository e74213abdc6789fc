/*
 * Displays one screen of cards. It reads the screen code, label and JSON context from the
 * launching Intent, shows the cards in the ScreenFragment found under R.id.screen, and hands
 * loading to a retained headless ScreenTaskFragment that is looked up by tag. On resume it either
 * starts a sync and a loader refresh, or rebuilds the cards from a Screen the task fragment
 * already holds. Results come back through the Callbacks methods, which pass cards, a title or an
 * error message to the list fragment. Card clicks come back through onActionClick and start the
 * Intent built for that action.
 */
package com.tordevio.app.screens;

import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.action.ActionHelper;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.IConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ScreenActivity extends InjectingActionBarDrawerActivity implements
        ScreenFragment.OnFragmentInteractionListener,
        ScreenTaskFragment.Callbacks {

    public enum SyncState {
        SUCCESS,
        FAILURE,
        NONE
    }

    // The Intent extra containing the screen code
    public static final String ARG_SCREEN_CODE = "ARG_SCREEN_CODE";

    // The Intent extra supplying the context data for the screen
    public static final String ARG_SCREEN_JSON = "ARG_SCREEN_JSON";

    // The Intent extra containing the screen label
    public static final String ARG_SCREEN_LABEL = "ARG_SCREEN_LABEL";

    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    // The code for the screen to display
    protected String mScreenCode;

    // Text label for the screen
    protected String mLabel;

    // The current screen data
    protected Screen mScreen;

    // The associated json data payload
    protected JsonObject mData;

    @Inject protected IConfig mConfig;

    @Inject protected ConversationManager mConversationManager;

    protected SyncState mSyncState = SyncState.NONE;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen);

        if (getIntent().hasExtra(ARG_SCREEN_CODE)) {
            mScreenCode = getIntent().getStringExtra(ARG_SCREEN_CODE);
        }

        if (getIntent().hasExtra(ARG_SCREEN_LABEL)) {
            mLabel = getIntent().getStringExtra(ARG_SCREEN_LABEL);
        }

        if (getIntent().hasExtra(ARG_SCREEN_JSON)) {
            String scratchJson = getIntent().getStringExtra(ARG_SCREEN_JSON);
            // mData stays null when the extra is absent. It is later passed to Screen.getCards to
            // build the card list.
            mData = new Gson().fromJson(scratchJson, JsonObject.class);
        }

        // The drawer is set up only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            setupNavigationDrawer();
        }

        // The retained list fragment keeps the screen title set in onLoadComplete, so after a
        // rotation that title wins over the Intent label.
        if (getFragment() != null && getFragment().getTitle() != null) {
            getSupportActionBar().setTitle(getFragment().getTitle());
        } else if (mLabel != null) {
            getSupportActionBar().setTitle(mLabel);
        }

        // Only do the first init
        if (getTaskFragment() == null) {
            // The task fragment is retained, so on recreation it is found by tag and is not added
            // again. The screen code passed here may be null when the Intent had no
            // ARG_SCREEN_CODE.
            final ScreenTaskFragment taskFragment =
                ScreenTaskFragment.newInstance(mScreenCode);
            getSupportFragmentManager().beginTransaction().add(taskFragment, TAG_TASK_FRAGMENT)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // No screen is loaded yet, so sync is started and the loader runs at once on local data. A
        // successful sync triggers another refresh through the task fragment's event handler.
        if (getTaskFragment().getScreen() == null) {
            getTaskFragment().sync();
            getTaskFragment().refresh();
        } else {
            // The retained task fragment already holds a Screen, for example after a rotation, so
            // the cards are rebuilt from it without reloading. A null card list is treated as an
            // error.
            ArrayList<Screen.Card> cards = getTaskFragment().getScreen().getCards(mData);
            if (cards != null) {
                getFragment().setCards(cards);
            } else {
                handleCardsError();
            }
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    protected ScreenFragment getFragment() {
        return (ScreenFragment) getSupportFragmentManager().findFragmentById(R.id.screen);
    }

    protected ScreenTaskFragment getTaskFragment() {
        return (ScreenTaskFragment) getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    /**
     * When ActionHelper returns no Intent, the click is ignored and no analytics event is logged.
     * Otherwise the action type name is logged as SCREEN_ACTION_TYPE before the activity starts.
     */
    @Override
    public void onActionClick(Action action) {
        if (action instanceof Action) {
            Intent intent = ActionHelper.buildIntentForAction(this, action, null);
            if (intent != null) {
                Map<String, String> params = new HashMap<>();
                params.put("SCREEN_ACTION_TYPE", action.getType().name());
                Analytics.logEvent(Analytics.ScreenEvent.SCREEN_ACTION, params);
                startActivity(intent);
            }
        }
    }

    /**
     * A null screen leaves the list unchanged. An unsupported screen gets an empty list, so the
     * empty-text message becomes visible. Otherwise the cards are shown, and the title goes to
     * both the fragment, which keeps it across recreation, and the action bar.
     */
    @Override
    public void onLoadComplete(final Screen screen) {
        mScreen = screen;

        if (mScreen != null) {
            if (!mScreen.isSupported()) {
                getFragment().setCards(new ArrayList<Screen.Card>());
                getFragment().setMessage(getString(R.string.message_unsupported_feature));
            } else {
                ArrayList<Screen.Card> cards = mScreen.getCards(mData);
                if (cards != null) {
                    getFragment().setCards(cards);
                } else {
                    handleCardsError();
                }
                getFragment().setTitle(mScreen.getTitle());
                getSupportActionBar().setTitle(mScreen.getTitle());
            }
        }
    }

    @Override
    public void onLoadFailure() {
        getFragment().setCards(new ArrayList<Screen.Card>());
        getFragment().setMessage(getString(R.string.label_unsupported_screen));
    }

    @Override
    public void onSyncFailure() {
        getFragment().setCards(new ArrayList<Screen.Card>());
        getFragment().setMessage(getString(R.string.feature_error));
    }

    /**
     * The list is emptied so the error text shows in its empty view. An exception carrying the
     * screen code is only reported to analytics and is never thrown.
     */
    private void handleCardsError() {
        getFragment().setCards(new ArrayList<Screen.Card>());
        getFragment().setMessage(getString(R.string.error_screen_function));

        Exception exception = new Exception("Unable to find screen for code: " + mScreenCode);
        Analytics.logException(exception);
    }
}
