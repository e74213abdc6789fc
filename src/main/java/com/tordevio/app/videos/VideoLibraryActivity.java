/*
 * Shows one video library, chosen by the ARG_VIDEO_LIBRARY_SLUG extra, in a VideoRecyclerFragment.
 * On every resume, and after each sync or saved-progress event, refresh restarts the loader, and
 * onLoadFinished decides what the fragment shows. A missing library starts one sync; once that
 * sync has started, a missing library shows an empty or error message, depending on how the sync
 * ended. Results that come back from the player are turned into saved progress events, which
 * trigger a new load.
 */
package com.tordevio.app.videos;

import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.VideoLibrary;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.event.VideoEventSavedEvent;

/**
 * Lists the videos and PDFs of the library ARG_VIDEO_LIBRARY_SLUG in a VideoRecyclerFragment. An
 * empty library is synced once; a watched video's progress is saved from the player's result.
 */
public class VideoLibraryActivity extends InjectingActionBarDrawerActivity
        implements LoaderManager.LoaderCallbacks<VideoLibrary> {

    public static final String ARG_VIDEO_LIBRARY_LABEL = "ARG_VIDEO_LIBRARY_LABEL";
    public static final String ARG_VIDEO_LIBRARY_SLUG = "ARG_VIDEO_LIBRARY_SLUG";

    protected static final String TAG_VIDEO_FRAGMENT = "TAG_VIDEO_FRAGMENT";

    protected String mSlug;
    /**
     * Set once the first sync starts and never cleared, so one activity instance starts at most
     * one sync; neither flag is kept in saved instance state.
     */
    protected boolean mSyncStarted = false;
    protected boolean mSyncFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_library);
        if (getIntent().hasExtra(ARG_VIDEO_LIBRARY_LABEL)) {
            getSupportActionBar().setTitle(getIntent().getStringExtra(ARG_VIDEO_LIBRARY_LABEL));
        }
        mSlug = getIntent().getStringExtra(ARG_VIDEO_LIBRARY_SLUG);

        // Only on first creation; on recreation the fragment manager restores the fragment under
        // the same tag, which getFragment looks up.
        if (savedInstanceState == null) {
            setupNavigationDrawer();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_container, VideoRecyclerFragment.newInstance(), TAG_VIDEO_FRAGMENT)
                    .commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting rather than init-ing the loader makes each resume query the library again.
        refresh();
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    protected VideoRecyclerFragment getFragment() {
        return (VideoRecyclerFragment) getSupportFragmentManager().findFragmentByTag(TAG_VIDEO_FRAGMENT);
    }

    protected void refresh() {
        getSupportLoaderManager().restartLoader(Application.VIDEO_LIBRARY_LOADER_ID, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results of request code 555 that came back RESULT_OK with an intent are recorded.
        if (requestCode == 555 && resultCode == RESULT_OK && intent != null) {
            // Anything other than "COMPLETE", including a missing extra, is saved as PARTIAL; a
            // missing VIDEO_ID is read as 0.
            VideoEvent.Type type = "COMPLETE".equals(intent.getStringExtra(VideoActivity.COMPLETION_EXTRA)) ?
                    VideoEvent.Type.COMPLETE : VideoEvent.Type.PARTIAL;
            mConversationManager.saveVideoEvent(intent.getLongExtra(VideoActivity.VIDEO_ID, 0), type);
        }
    }

    public void onEventMainThread(VideoEventSavedEvent event) {
        refresh();
    }

    public void onEventMainThread(SynchronizeSucceededEvent event) {
        mSyncFailed = false;
        refresh();
    }

    /**
     * The failure is recorded before the refresh so the next load can choose the error message.
     */
    public void onEventMainThread(SynchronizeFailedEvent event) {
        mSyncFailed = true;
        refresh();
    }

    @Override
    public Loader<VideoLibrary> onCreateLoader(int id, Bundle args) {
        return mConversationManager.createVideoLibraryLoader(mSlug);
    }

    @Override
    public void onLoadFinished(Loader<VideoLibrary> loader, VideoLibrary library) {
        VideoRecyclerFragment fragment = getFragment();
        // Trace: the first load returns null, so a sync starts and progress shows; the sync fails,
        // the flag is set, and the reload again returns null, so the fragment shows
        // vlib_sync_error_message. After a successful sync that still finds no library, it shows
        // vlib_empty_message instead.
        if (library != null) {
            fragment.setAdapter(new VideoRecyclerAdapter(this, library));
        } else if (!mSyncStarted) {
            mSyncStarted = true;
            fragment.showProgress();
            mConversationManager.sync(false);
        } else {
            fragment.setMessage(getString(mSyncFailed ?
                    R.string.vlib_sync_error_message : R.string.vlib_empty_message));
        }
    }

    @Override
    public void onLoaderReset(Loader<VideoLibrary> loader) {
    }
}
