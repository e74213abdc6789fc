package com.tordevio.sdk.util.res;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.google.common.hash.Hashing;

import dagger.ObjectGraph;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;

/**
 * Downloads images (action and dashboard icons) by URL into a cache folder of the app, so views
 * can draw them later without waiting. Each finished download posts a
 * {@link ResourceLoadSucceededEvent}.
 */
public class ResourceManager {
    private static final String LOG_TAG = ResourceManager.class.getName();

    @Inject protected Application mApplication;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;

    public ResourceManager(ObjectGraph objectGraph) {
        // All @Inject fields are filled here. Nothing works before this line.
        objectGraph.inject(this);
    }

    /**
     * Downloads every URL not yet cached. Null entries are skipped.
     */
    public void load(List<String> urls) {
        for (final String url : urls) {
            // The cache check looks only at the file. A URL still in flight from an earlier call
            // is requested again.
            if (url == null || getFile(url).exists()) {
                continue;
            }
            ImageRequest request = new ImageRequest(url,
                    bitmap -> {
                        save(url, bitmap);
                        mEventBus.post(new ResourceLoadSucceededEvent());
                    },
                    0, 0, null, Bitmap.Config.ARGB_8888,
                    error -> Log.d(LOG_TAG, "Failed loading " + url + ": " + error));
            mRequestQueue.add(request);
        }
    }

    /**
     * The cached image for the URL, or null when it is not downloaded (yet).
     */
    public BitmapDrawable loadCachedBitmapDrawable(String url) {
        if (url == null) {
            return null;
        }
        File file = getFile(url);
        if (!file.exists()) {
            return null;
        }
        // decodeFile returns null for a file it cannot decode.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return (bitmap != null) ? new BitmapDrawable(mApplication.getResources(), bitmap) : null;
    }

    protected void save(String url, Bitmap bitmap) {
        File file = getFile(url);
        // The mkdirs result is ignored. If the folder is missing, opening the stream fails and is
        // logged below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality value is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(LOG_TAG, "Failed caching " + url, e);
        }
    }

    protected File getFile(String url) {
        // The SHA-256 hex of the URL gives a fixed-length name of hex characters only, one file
        // per distinct URL string.
        String name = Hashing.sha256().hashString(url, StandardCharsets.UTF_8).toString();
        return new File(new File(mApplication.getCacheDir(), "resources"), name + ".png");
    }
}
