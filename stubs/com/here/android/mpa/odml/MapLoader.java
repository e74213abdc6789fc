// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// The stand-in has no map data to update: a check answers "no update" on the main thread, and an
// update completes at once with nothing to install.
package com.here.android.mpa.odml;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.Version;

import java.util.ArrayList;
import java.util.List;

public class MapLoader {
    public enum ResultCode {
        OPERATION_SUCCESSFUL
    }

    public interface Listener {
        void onProgress(int percent);
        void onInstallationSize(long diskSize, long networkSize);
        void onGetMapPackagesComplete(MapPackage rootPackage, ResultCode resultCode);
        void onCheckForUpdateComplete(boolean updateAvailable, String currentVersion, String newVersion, ResultCode resultCode);
        void onPerformMapDataUpdateComplete(MapPackage rootPackage, ResultCode resultCode);
        void onInstallMapPackagesComplete(MapPackage rootPackage, ResultCode resultCode);
        void onUninstallMapPackagesComplete(MapPackage rootPackage, ResultCode resultCode);
    }

    private static MapLoader sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Listener> mListeners = new ArrayList<>();

    public static synchronized MapLoader getInstance() {
        if (sInstance == null) {
            sInstance = new MapLoader();
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public boolean checkForMapDataUpdate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(mListeners)) {
                    // Passes the SDK version as both the current and the new version, where the
                    // HERE SDK reports map data versions.
                    listener.onCheckForUpdateComplete(false, Version.getSdkVersion(), Version.getSdkVersion(),
                            ResultCode.OPERATION_SUCCESSFUL);
                }
            }
        });
        return true;
    }

    public boolean performMapDataUpdate() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : new ArrayList<>(mListeners)) {
                    listener.onPerformMapDataUpdateComplete(new MapPackage(), ResultCode.OPERATION_SUCCESSFUL);
                }
            }
        });
        return true;
    }
}
