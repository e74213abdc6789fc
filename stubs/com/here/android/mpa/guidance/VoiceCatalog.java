// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// There is no voice server: the catalog downloads as empty, no voice is installed, and a voice
// that is not in the catalog cannot be downloaded.
package com.here.android.mpa.guidance;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VoiceCatalog {
    public enum Error {
        NONE, NOT_FOUND
    }

    public interface OnDownloadDoneListener {
        void onDownloadDone(Error error);
    }

    public interface OnProgressListener {
        void onProgress(int percent);
    }

    private static VoiceCatalog sInstance;

    private final List<VoicePackage> mCatalog = new ArrayList<>();
    private final List<VoiceSkin> mLocalSkins = new ArrayList<>();
    private OnProgressListener mProgressListener;

    public static synchronized VoiceCatalog getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceCatalog();
        }
        return sInstance;
    }

    public boolean downloadCatalog(final OnDownloadDoneListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadDone(Error.NONE);
            }
        });
        return true;
    }

    public List<VoicePackage> getCatalogList() {
        return new ArrayList<>(mCatalog);
    }

    public List<VoiceSkin> getLocalVoiceSkins() {
        return new ArrayList<>(mLocalSkins);
    }

    public VoiceSkin getLocalVoiceSkin(long id) {
        for (VoiceSkin skin : mLocalSkins) {
            if (skin.getId() == id) {
                return skin;
            }
        }
        return null;
    }

    /** Installs a catalog voice; false, with no callback, when the catalog has no such voice. */
    public boolean downloadVoice(long id, final OnDownloadDoneListener listener) {
        for (final VoicePackage voicePackage : mCatalog) {
            if (voicePackage.getId() == id) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mLocalSkins.add(new VoiceSkin(voicePackage.getId(), voicePackage.getVersion()));
                        if (mProgressListener != null) {
                            // Progress comes once, at 100, after the skin is already added; the
                            // SDK reports progress as a download runs.
                            mProgressListener.onProgress(100);
                        }
                        listener.onDownloadDone(Error.NONE);
                    }
                });
                return true;
            }
        }
        return false;
    }

    public void setOnProgressEventListener(OnProgressListener listener) {
        mProgressListener = listener;
    }
}
