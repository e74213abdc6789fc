/*
 * download registers a Handler under a key built from the URL and the target file. The first
 * registration for a key also starts a thread running AsyncDownload, and later ones only join its
 * handler list. The thread writes to a temporary file next to the target, reports progress,
 * renames the file on success and reports completion or an error to every listed handler. It then
 * removes the key, so a later call starts a new download. Access to the handler lists happens
 * while the map itself is locked.
 */
package com.tordevio.sdk.scanning.internal;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads URLs to local files on background threads. Every Handler that
 * asks for the same URL and file is notified of progress, completion or error
 * of a single shared download.
 */
public class DownloadManager {
	public static final int DOWNLOAD_PROGRESS = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_ERROR = 3;
	
	protected ConcurrentHashMap<Long,ArrayList<Handler>> handlers;
	
	public DownloadManager() {
		handlers = new ConcurrentHashMap<Long,ArrayList<Handler>>();
	}
	
	protected Long hash(URL url, File file) {
		// The two hash codes are added in int arithmetic, which can wrap, before the result is
		// boxed, so different URL and file pairs can share a key.
		return new Long(url.toString().hashCode() + file.toString().hashCode());
	}
	
	protected void publishProgress(URL url, File file, int progress) {
		synchronized(handlers) {
			// Iterates while holding the lock so that download cannot append a handler during the
			// loop; the entry exists because it is removed only after the last publish.
			for(Handler handler : handlers.get(hash(url, file))) {
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_PROGRESS;
				msg.arg1 = progress;
				handler.sendMessage(msg);
			}
		}
	}

	protected void publishComplete(URL url, File file) {
		synchronized(handlers) {
			for(Handler handler : handlers.get(hash(url, file))) {
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_COMPLETE;
				handler.sendMessage(msg);
			}
		}
	}
	
	protected void publishError(URL url, File file) {
		synchronized(handlers) {
			for(Handler handler : handlers.get(hash(url, file))) {
				Message msg = Message.obtain();
				msg.what = DOWNLOAD_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Right now, there is this synchronized block shared by all downloads. This
	 * is probably not a good thing.
	 */
	public void download(URL url, File file, Handler handler) {
		Long h = hash(url, file);
		synchronized(handlers) {
			// A second request for the same key joins the running download and receives only the
			// messages sent after it joined.
			if(handlers.containsKey(h)) {
				ArrayList<Handler> list = handlers.get(h);
				list.add(handler);
			} else {
				ArrayList<Handler> list = new ArrayList<Handler>();
				list.add(handler);
				handlers.put(h, list);
				
				AsyncDownload task = new AsyncDownload(url, file);
				new Thread(task).start();
			}
		}
	}
	
	protected class AsyncDownload implements Runnable {
		protected URL url;
		protected File localFile;
		/**
		 * Starting at -100 makes the first computed value, even 0, pass the more-than-3 check and
		 * get published.
		 */
		protected int lastProgress = -100;
		
		public AsyncDownload(URL url, File localFile) {
			this.url = url;
			this.localFile = localFile;
		}
		
		public void run() {
			Log.v("DownloadTask", "Downloading " + url.toString());
			HttpURLConnection conn = null;
			InputStream in = null;
			BufferedOutputStream out = null;
			try {
				// The temporary file is created in the target's directory, so the target path
				// receives a file only once the whole body has been written.
				File tempFile = File.createTempFile("async-download-" + url.toString().hashCode(), "tmp", localFile.getParentFile());
				conn = (HttpURLConnection) url.openConnection();
				long totalSize = conn.getContentLength();
				out = new BufferedOutputStream(new FileOutputStream(tempFile));
				
				conn.connect();
				int responseCode = conn.getResponseCode();
				Log.v("DownloadTask", "Download response code "+responseCode+" on "+url.toString());
				// Error statuses and the -1 returned for a response that is not valid HTTP are
				// thrown into the catch block, so handlers get DOWNLOAD_ERROR.
				if(responseCode >= 400 || responseCode == -1) {
					throw new Exception("HTTP ERROR: " + responseCode);
				}
				in = conn.getInputStream();
				byte[] buffer = new byte[2048];
				int len;
				long totalRead = 0;
				while((len = in.read(buffer)) != -1) {
					totalRead += len;
					out.write(buffer, 0, len);
					
					// Percent of the reported length. Example: 5000 of 20000 bytes gives 25; after
					// 25 is published, the next message comes only at 29 or above.
					int progress = (int) (((double)totalRead / (double) totalSize) * 100);
					
					if((progress - lastProgress) > 3) {
						publishProgress(url, localFile, progress);
						lastProgress = progress;
					}
				}
				out.flush();
				out.close();
				Log.v("DownloadManager", "Download complete. Renaming file " + tempFile.getPath() + " to " + localFile.getPath());
				tempFile.renameTo(localFile);
				publishComplete(url, localFile);
			} catch(Exception e) {
				e.printStackTrace();
				Log.e("DownloadTask", "Error Downloading: " + e.toString());		
				publishError(url, localFile);
			} finally {
				try {
					if(in != null) {
						// Reads and discards any unread response body before closing, and logs
						// once if there was any.
						byte[] buffer = new byte[2048];
						boolean consumed = false;
						while(in.read(buffer) != -1) {
							if(!consumed) {
								Log.e("DownloadManager", "Consumed leftover data");
								consumed = true;
							}
						}
						in.close();
					}
					if(out != null) {
						out.close();
					}
				} catch(Throwable ignore) {
				}
				
				if(conn != null) {
					conn.disconnect();
				}
				// Removal happens after the final message has been sent, so handlers registered
				// earlier get that message, and a later request starts a fresh download.
				synchronized(handlers) {
					handlers.remove(hash(url, localFile));
				}
			}
		}
		
	}
}
