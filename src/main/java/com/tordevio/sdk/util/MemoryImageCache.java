package com.tordevio.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image cache that keeps the most recently used bitmaps in memory, up to an eighth of the
 * heap.
 */
public class MemoryImageCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> mCache;

	public MemoryImageCache() {
		// Measured in kilobytes to match sizeOf. Example: a 256 MB heap gives 32768 KB, i.e. 32
		// MB.
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
