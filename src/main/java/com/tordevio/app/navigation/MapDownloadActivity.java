/*
 * Shows a horizontal progress bar while the shared MapLoader checks for a map data update. On
 * creation it registers its listener and starts the check. If an update is available, it starts
 * the update; otherwise it finishes. Progress callbacks drive the bar, and finishing the update
 * closes the activity whatever the result code. The listener is removed in onDestroy, so the
 * shared loader no longer calls this activity after it is gone.
 */
package com.tordevio.app.navigation;

import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

/**
 * Brings the offline map data up to date: checks for an update, installs it while showing its
 * progress, and closes when the data is current.
 */
public class MapDownloadActivity extends AppCompatActivity {

    private ProgressBar mProgress;

    private final MapLoader.Listener mMapLoaderListener = new MapLoader.Listener() {
        @Override
        public void onCheckForUpdateComplete(boolean updateAvailable, String currentVersion,
                                             String newVersion, MapLoader.ResultCode resultCode) {
            // Only updateAvailable is tested; the version strings and the result code are not
            // used.
            if (updateAvailable) {
                MapLoader.getInstance().performMapDataUpdate();
            } else {
                finish();
            }
        }

        @Override
        public void onGetMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
        }

        @Override
        public void onInstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
        }

        @Override
        public void onPerformMapDataUpdateComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
            // Closes on completion whatever the result code is.
            finish();
        }

        @Override
        public void onProgress(int progress) {
            mProgress.setProgress(progress);
        }

        @Override
        public void onUninstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
        }

        @Override
        public void onInstallationSize(long diskSize, long networkSize) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style attribute gives a determinate horizontal bar; a max of 100 lets onProgress
        // values go straight onto the bar.
        mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        setContentView(mProgress);
        // The listener is registered before the check starts, so no callback is missed.
        MapLoader.getInstance().addListener(mMapLoaderListener);
        MapLoader.getInstance().checkForMapDataUpdate();
    }

    @Override
    protected void onDestroy() {
        // Removed before super, in step with the addListener call in onCreate.
        MapLoader.getInstance().removeListener(mMapLoaderListener);
        super.onDestroy();
    }
}
