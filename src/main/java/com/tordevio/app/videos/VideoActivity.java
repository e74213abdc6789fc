/*
 * Plays a single video and reports back how far it got. The source is picked once in onCreate: an
 * adaptive URL, then a plain URL, and only without either a loader that looks the video up by
 * handle and plays it when loaded. Completion, the up button and back all finish through
 * finishWithResult, so the caller gets RESULT_OK with the same three extras on each of these
 * exits. mCompleted is the shared flag that decides between COMPLETE and PARTIAL, and mVideoId is
 * taken from the extra and replaced by the loaded video's id.
 */
package com.tordevio.app.videos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.dao.Video;

/**
 * Plays a video from ADAPTIVE_VIDEO_URL_EXTRA or VIDEO_URL_EXTRA, or else the library video whose
 * uuid is VIDEO_HANDLE. The result carries COMPLETION_EXTRA ("COMPLETE" when played to the end,
 * "PARTIAL" otherwise), VIDEO_ID and the caller's ARG_TODO_HANDLE.
 */
public class VideoActivity extends InjectingActionBarMotionActivity
        implements LoaderManager.LoaderCallbacks<Video> {

    public static final String ADAPTIVE_VIDEO_URL_EXTRA = "ADAPTIVE_VIDEO_URL_EXTRA";
    public static final String VIDEO_URL_EXTRA = "VIDEO_URL_EXTRA";
    public static final String VIDEO_ID = "VIDEO_ID";
    public static final String VIDEO_HANDLE = "VIDEO_HANDLE";
    public static final String COMPLETION_EXTRA = "COMPLETION_EXTRA";

    protected VideoView mVideoView;
    protected View mProgress;
    protected long mVideoId;
    /**
     * Set only by the completion listener, so leaving early by up or back reports PARTIAL.
     */
    protected boolean mCompleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mProgress = findViewById(R.id.video_loading);
        mVideoView.setMediaController(new MediaController(this));
        // The loading indicator stays until the player has prepared the stream.
        mVideoView.setOnPreparedListener(mp -> mProgress.setVisibility(View.GONE));
        // Reaching the end closes the screen at once with a COMPLETE result.
        mVideoView.setOnCompletionListener(mp -> {
            mCompleted = true;
            finishWithResult();
        });

        // Defaults to 0 when the extra is absent; a video loaded by handle overwrites it.
        mVideoId = getIntent().getLongExtra(VIDEO_ID, 0);
        String url = getIntent().getStringExtra(ADAPTIVE_VIDEO_URL_EXTRA);
        if (url == null) {
            url = getIntent().getStringExtra(VIDEO_URL_EXTRA);
        }
        if (url != null) {
            play(url);
        } else if (getIntent().hasExtra(VIDEO_HANDLE)) {
            getSupportLoaderManager().initLoader(Application.VIDEO_LOADER_ID, null, this);
        }
    }

    protected void play(String url) {
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.start();
    }

    protected void finishWithResult() {
        Intent result = new Intent();
        result.putExtra(COMPLETION_EXTRA, mCompleted ? "COMPLETE" : "PARTIAL");
        result.putExtra(VIDEO_ID, mVideoId);
        result.putExtra("ARG_TODO_HANDLE", getIntent().getStringExtra("ARG_TODO_HANDLE"));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishWithResult();
        return true;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public Loader<Video> onCreateLoader(int id, Bundle args) {
        return mConversationManager.createVideoLoader(getIntent().getStringExtra(VIDEO_HANDLE));
    }

    @Override
    public void onLoadFinished(Loader<Video> loader, Video video) {
        // An unknown handle yields null: the spinner is hidden and a message shown, with no
        // playback, and mVideoId keeps the extra's value.
        if (video == null) {
            mProgress.setVisibility(View.GONE);
            findViewById(R.id.video_message).setVisibility(View.VISIBLE);
            return;
        }
        mVideoId = video.getId();
        play(video.getVideoUrl());
    }

    @Override
    public void onLoaderReset(Loader<Video> loader) {
    }
}
