/*
 * Zoomable image view that shows a picture from a URL. It reads the picture from a cache file when
 * it can, and otherwise downloads it into that file through one DownloadManager shared by all
 * instances. downloadProgress drives onDraw: 100 draws the image, -1 draws only the placeholder,
 * and any other value draws the placeholder with a progress bar. Callers set the URL, optionally a
 * cache and a placeholder, then call load; reset prepares the view for reuse. setImageDrawable
 * recycles only bitmaps this view decoded itself.
 */
package com.tordevio.sdk.scanning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.tordevio.sdk.scanning.internal.CacheManager;
import com.tordevio.sdk.scanning.internal.DownloadManager;

import java.io.File;
import java.net.URL;

public class RemoteCachedImageView extends TouchImageView {
    private static final String LOG_TAG = RemoteCachedImageView.class.getName();
    protected CacheManager cache;
    protected URL url;
    /**
     * Static, so every instance of the view shares one downloader.
     */
    protected static DownloadManager downloader = new DownloadManager();
    /**
     * 0 to 100 is a download percentage, and -1 means no progress bar is drawn.
     */
    protected int downloadProgress = 0;
    /**
     * The drawable this view decoded itself; only its bitmap is ever recycled.
     */
    protected Drawable downloadedDrawable = null;
    protected Context ctx;
    protected Drawable placeholder;

    public RemoteCachedImageView(Context context) {
        super(context);
        ctx = context;
        // Installs the default cache so that cache is never null after construction.
        this.setCache(null);
    }

    public RemoteCachedImageView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        ctx = context;
        this.setCache(null);
    }

    public RemoteCachedImageView(Context context, AttributeSet attrSet,
            int defStyle) {
        super(context, attrSet, defStyle);
        ctx = context;
        this.setCache(null);
    }

    /**
     * Setting progress back to 0 brings the bar back in onDraw, and any custom cache is replaced
     * by the default one.
     */
    public void reset() {
        downloadProgress = 0;
        url = null;
        this.setCache(null);
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * An unparsable string is logged and leaves the previous url in place; null keeps the url too
     * but hides the progress bar.
     */
    public void setUrl(final String urlString) {
        if (urlString != null) {
            try {
                this.url = new URL(urlString);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "unable to set url: " + e.toString() + ": " + urlString);
                e.printStackTrace();
            }
        } else {
            // If the url is null, don't draw the progress bar
            downloadProgress = -1;
        }
    }

    public void setCache(CacheManager cache) {
        if (cache == null) {
            this.cache = new CacheManager(ctx, "remote_cached_image_view_cache");
        } else {
            this.cache = cache;
        }
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // If we haven't finished downloading the file, draw
        // the progress bar
        if (downloadProgress == 100) {
            super.onDraw(canvas);
        } else {
            if (placeholder != null) {
                placeholder.setBounds(0, 0, this.getWidth(), this.getHeight());
                placeholder.draw(canvas);
            }
            // The bar spans 20% to 80% of the width and is 16 px tall around the middle. For a
            // 500x300 view that is left 100, right 400, top 142 and bottom 158; at 50% the fill
            // ends at 101 + 150 = 251.
            if (downloadProgress > -1) {
                Rect SliderRect = new Rect();
                SliderRect.left = (int) (this.getWidth() * 0.2);
                SliderRect.right = (int) (this.getWidth() * 0.8);
                SliderRect.top = (int) (this.getHeight() * 0.5) - 8;
                SliderRect.bottom = (int) (this.getHeight() * 0.5) + 8;

                Paint paint = new Paint();
                paint.setColor(0x99343434);
                paint.setStyle(Paint.Style.FILL);
                Rect FilledRect = new Rect();
                FilledRect.left = SliderRect.left + 1;
                FilledRect.top = SliderRect.top + 1;
                FilledRect.bottom = SliderRect.bottom;
                FilledRect.right = SliderRect.left + 1
                        + (int) ((double) SliderRect.width() * downloadProgress / 100.0);

                canvas.drawRect(FilledRect, paint);
            }
        }
    }

    public void load() {
        if (url != null) {
            // The same file serves as the cache lookup and as the download target.
            final File cached = this.cache.getFile(url);
            // Captured so the handler can compare it by reference with the current url. After
            // setUrl or reset, callbacks from the old download are ignored, even when the new URL
            // object is equal to the old one.
            final URL originalUrl = this.url;
            boolean hitCache = false;
            if (cached.exists()) {

                // Try to load this image from the cache
                try {
                    Drawable drawable = Drawable.createFromPath(cached
                            .getPath());
                    // createFromPath returns null for an undecodable file, which then falls
                    // through to a fresh download.
                    if (drawable != null) {
                        downloadProgress = 100;
                        setImageDrawable(drawable);
                        downloadedDrawable = drawable;
                        hitCache = true;
                        Log.d(LOG_TAG, "Cache hit for " + url);
                    } else {
                        Log.d(LOG_TAG, "Cached drawable was null: " + url);
                    }
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Exception occurred setting drawable: " + e.toString());
                    e.printStackTrace();
                }
            }

            // Image does not exist, load it from the server
            if (!hitCache) {
                Log.d(LOG_TAG, "Cache miss for " + url);
                // Clears the view, recycling any bitmap it downloaded before, so no stale image
                // shows while the download runs.
                this.setImageDrawable(null);
                // A Handler built without a Looper binds to the calling thread's looper, so load
                // must run on a looper thread and the callbacks come back on it.
                downloader.download(url, cached, new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if ((originalUrl == url)) {
                            switch (message.what) {
                                case DownloadManager.DOWNLOAD_PROGRESS:
                                    // arg1 carries the download percentage.
                                    Log.v(LOG_TAG, "D: " + message.arg1);
                                    downloadProgress = message.arg1;
                                    invalidate();
                                    break;
                                case DownloadManager.DOWNLOAD_COMPLETE:
                                    Log.v(LOG_TAG, "Setting image from " + cached.getPath() + " exists? " + cached.exists());
                                    // The drawable is assigned to downloadedDrawable after
                                    // setImageDrawable, because that method resets the field in
                                    // its finally block.
                                    Drawable drawable = Drawable.createFromPath(cached.getPath());
                                    RemoteCachedImageView.this.setImageDrawable(drawable);
                                    downloadedDrawable = drawable;
                                    downloadProgress = 100;
                                    invalidate();
                                    break;
                                case DownloadManager.DOWNLOAD_ERROR:
                                    Log.v(LOG_TAG, "No such image; using placeholder");
                                    // -1 hides the bar, so only the placeholder is drawn.
                                    downloadProgress = -1;
                                    invalidate();
                                    break;
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        try {
            // If the current drawable is not a BitmapDrawable the cast throws, nothing is
            // recycled, and the new drawable is still set below.
            BitmapDrawable d = (BitmapDrawable) getDrawable();
            // Detach the current drawable before recycling its bitmap.
            super.setImageDrawable(null);
            // Drawables supplied by callers are never recycled; only the one this view decoded is.
            if (d != null && d == this.downloadedDrawable) {
                Bitmap bm = d.getBitmap();
                Log.v(LOG_TAG, "Throwing away old bitmap: " + bm);
                if (bm != null) {
                    bm.recycle();
                }
            }
        } catch (Throwable e) {
            // This is super-defensive, we don't want to allow exceptions
            // to halt the app here.
        } finally {
            // The field is cleared on every call, so the caller must set it again when the new
            // drawable is one it decoded.
            this.downloadedDrawable = null;
        }
        super.setImageDrawable(drawable);
    }

    public boolean isLandscape() {
        Drawable drawable = this.getDrawable();
        // Requires a drawable to be set. A square image counts as not landscape.
        return drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight();
    }
}
