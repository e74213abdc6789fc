/*
 * Maps URLs to files in a hidden, per-label subdirectory of the app cache, which is created on
 * first use, and deletes cached files older than a given age.
 */
package com.tordevio.sdk.scanning.internal;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.URL;

public class CacheManager {
	protected Context context;
	protected String label;
	
	public CacheManager(Context context, String label) {
		this.context = context;
		this.label = label;
	}
	
	public File getCacheDir() {
		File f = new File(context.getCacheDir(), "." + this.label);
		if(!f.exists()) {
			f.mkdirs();
		}
		return f;
	}
	
	public File getFile(URL url) {
		// The file name comes only from the URL's hash code, so URLs with equal hashes map to the
		// same file.
		return new File(getCacheDir(), "c-" + url.hashCode());
	}
	
	public void purge(long age) {
		long now = System.currentTimeMillis();
		
		File[] files = getCacheDir().listFiles();
		for(File file : files) {
			if(file.isFile()) {
				// Age is in milliseconds; a file modified exactly age ms ago is kept.
				long diff = now - file.lastModified();
				if(diff <= age) {
					// keep
				} else {
					Log.v("CacheManager", "Deleting " + file.getPath());
					file.delete();
				}
			}
		}
	}
	
	public int hashCode() {
		return this.label.hashCode();
	}
}
