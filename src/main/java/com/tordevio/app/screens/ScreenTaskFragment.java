/*
 * Loads a Screen for a code through a loader from ConversationManager and reports the result to
 * the host activity through Callbacks. The fragment has no UI and is retained, so the loaded
 * screen and sync state outlive activity recreation. sync() starts a ConversationManager sync; its
 * success and failure events, delivered only while the fragment is resumed, set mSyncState and
 * then either rerun the loader or report a sync failure. onLoadFinished uses that state to choose
 * between reporting a failure and reporting the screen. While the fragment is detached, callbacks
 * go to a no-op implementation.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Screen;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

public class ScreenTaskFragment extends InjectingFragment implements LoaderManager.LoaderCallbacks {

    public enum SyncState {
        SUCCESS,
        FAILURE,
        NONE
    }

    public interface Callbacks {
        void onLoadComplete(final Screen screen);

        void onLoadFailure();

        void onSyncFailure();
    }

    protected static final String ARG_SCREEN_CODE = "ARG_SCREEN_CODE";

    protected String mCode = null;

    protected Screen mScreen;

    protected SyncState mSyncState = SyncState.NONE;

    protected Callbacks mCallbacks;

    /**
     * No-op callbacks used while no activity is attached, so late events are dropped.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoadComplete(Screen screen) {
        }

        @Override
        public void onLoadFailure() {
        }

        @Override
        public void onSyncFailure() {
        }
    };

    @Inject protected EventBus mEventBus;

    @Inject protected ConversationManager mConversationManager;

    @Inject protected IConfig mConfig;

    /**
     * Keeping the code in the arguments bundle lets it be restored when the framework recreates
     * the fragment.
     */
    public static ScreenTaskFragment newInstance(final String code) {
        ScreenTaskFragment fragment = new ScreenTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SCREEN_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    public ScreenTaskFragment() {
        // Starting with the no-op callbacks means calls made before onAttach do nothing instead of
        // failing on a null field.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so mScreen and mSyncState survive rotation; ScreenActivity checks getScreen on
        // resume.
        setRetainInstance(true);

        if (null != getArguments()) {
            if (getArguments().containsKey(ARG_SCREEN_CODE)) {
                mCode = getArguments().getString(ARG_SCREEN_CODE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from resume to pause, so sync events that arrive while paused
        // are not delivered here.
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        this.mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCallbacks = sDummyCallbacks;
    }

    public void sync() {
        Log.d(mConfig.getTag(), "Starting conversation manager sync");
        mConversationManager.sync(true);
    }

    public void refresh() {
        // Without an attached activity there is no loader manager, so the call does nothing.
        if (getActivity() != null) {
            Log.d(mConfig.getTag(), "Starting screen database loader");
            try {
                // restartLoader replaces any running screen loader, so a refresh after sync reads
                // fresh data. Any exception is reported as a load failure.
                getActivity().getSupportLoaderManager().restartLoader(Application.SCREEN_LOADER_ID, null, this);
            } catch (Exception e) {
                Log.w(mConfig.getTag(), "Error restarting loader: " + e.getMessage(), e);
                this.mCallbacks.onLoadFailure();
            }
        }
    }

    public Screen getScreen() {
        return mScreen;
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread. A successful sync
     * reruns the loader so the screen is read again after the sync.
     */
    public void onEventMainThread(SynchronizeSucceededEvent event) {
        mSyncState = SyncState.SUCCESS;
        refresh();
    }

    /**
     * The failure is reported right away. onLoadFinished then skips reporting, so no screen result
     * follows it.
     */
    public void onEventMainThread(SynchronizeFailedEvent event) {
        mSyncState = SyncState.FAILURE;
        mCallbacks.onSyncFailure();
    }

    @Override
    public AsyncTaskLoader<Screen> onCreateLoader(int id, Bundle args) {
        // Only the screen loader id with a known code gets a loader; any other case returns null.
        if (Application.SCREEN_LOADER_ID == id) {
            Log.d(mConfig.getTag(), "Initialized ScreenTaskFragment loader");
            if (mCode != null) {
                return mConversationManager.createScreenLoader(mCode);
            }
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (Application.SCREEN_LOADER_ID == loader.getId()) {
            Log.d(mConfig.getTag(), "ScreenTaskFragment loader finished; data=" + data);
            mScreen = (Screen) data;

            // Outcomes: SUCCESS with no screen calls onLoadFailure; FAILURE reports nothing, since
            // onSyncFailure already ran; otherwise onLoadComplete gets the screen. For example, a
            // first load with state NONE that finds nothing calls onLoadComplete(null), which
            // ScreenActivity ignores.
            if (mSyncState == SyncState.SUCCESS && mScreen == null) {
                mCallbacks.onLoadFailure();
            } else if (mSyncState != SyncState.FAILURE) {
                mCallbacks.onLoadComplete(mScreen);
            }        
        }
    }

    /**
     * Nothing taken from the loader's data is held here, so there is nothing to release on reset.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

}
