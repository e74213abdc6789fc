/*
 * Downloads a URL to a local file on a background thread and reports progress, success or failure
 * to Android Handlers. download() groups callers under a key built from the URL and target file:
 * the first caller for a key starts an AsyncDownload, and later callers for the same key join the
 * existing list of handlers. The worker streams into a temporary file beside the target and
 * renames it on success. Then, holding the map's lock, it notifies every registered handler and
 * removes the key. Each message carries one of the three constants in what, with progress in arg1.
 */
package com.tordevio.app.web;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

  private static final String LOG_TAG = DownloadManager.class.getName();

  public static final int DOWNLOAD_PROGRESS = 1;
  public static final int DOWNLOAD_COMPLETE = 2;
  public static final int DOWNLOAD_ERROR = 3;

  /**
   * Each list is changed only while holding this map's monitor, which download() and the end of
   * run() both take, so joining a list and notifying it never overlap.
   */
  protected ConcurrentHashMap<Long, ArrayList<Handler>> handlers = new ConcurrentHashMap<Long, ArrayList<Handler>>();

  /**
   * The key is the int sum of the URL and path string hash codes, so different URL and file pairs
   * with equal sums share one list and one download.
   */
  protected Long hash( URL url, File localFile ) {
    return new Long( url.toString().hashCode() + localFile.toString().hashCode() );
  }

  protected void publishProgress( URL url, File localFile, int progress ) {
    // This reads the list under the same lock as download(), so a handler added during delivery
    // cannot race with this iteration.
    synchronized( handlers ) {
      for( Handler handler : handlers.get( hash( url, localFile ) ) ) {
        Message msg = Message.obtain();
        msg.what = DOWNLOAD_PROGRESS;
        msg.arg1 = progress;
        handler.sendMessage( msg );
      }
    }
  }

  /**
   * This and publishError do not lock themselves; their only callers in run() already hold the
   * handlers monitor.
   */
  protected void publishComplete( URL url, File localFile ) {
    for( Handler handler : handlers.get( hash( url, localFile ) ) ) {
      Message msg = Message.obtain();
      msg.what = DOWNLOAD_COMPLETE;
      handler.sendMessage( msg );
    }
  }

  protected void publishError( URL url, File localFile ) {
    for( Handler handler : handlers.get( hash( url, localFile ) ) ) {
      Message msg = Message.obtain();
      msg.what = DOWNLOAD_ERROR;
      handler.sendMessage( msg );
    }
  }

  /**
   * A caller that joins an existing key gets that download's messages, and its headers are not
   * used.
   */
  public void download( URL url, File localFile, Map<String, String> headers, Handler callback ) {
    Long key = hash( url, localFile );
    synchronized( handlers ) {
      if( handlers.containsKey( key ) ) {
        handlers.get( key ).add( callback );
      }
      else {
        ArrayList<Handler> list = new ArrayList<Handler>();
        list.add( callback );
        handlers.put( key, list );
        new Thread( new AsyncDownload( url, localFile, headers ) ).start();
      }
    }
  }

  protected class AsyncDownload implements Runnable {
    protected URL url;
    protected File localFile;
    protected Map<String, String> headers;
    /**
     * Starting at -100 makes the first chunk always publish, because any progress of -96 or more
     * exceeds the threshold below.
     */
    protected int lastProgress = -100;

    public AsyncDownload( URL url, File localFile, Map<String, String> headers ) {
      this.url = url;
      this.localFile = localFile;
      this.headers = headers;
    }

    public void run() {
      Log.v( LOG_TAG, "Downloading " + url.toString() );
      File tmpFile = null;
      HttpURLConnection conn = null;
      BufferedOutputStream out = null;
      InputStream in = null;
      boolean complete = false;
      try {
        // The temporary file is created in the target's own directory, so the later rename happens
        // within that directory.
        tmpFile = File.createTempFile( "async-download-" + url.toString().hashCode(), "tmp", localFile.getParentFile() );
        conn = (HttpURLConnection) url.openConnection();

        // Cookies held by the WebView cookie store for this URL are sent with the request.
        conn.setRequestProperty( "Cookie", CookieManager.getInstance().getCookie( url.toString() ) );

        if( headers != null ) {
          for( String key : headers.keySet() ) {
            Log.d(LOG_TAG, "Downloading with header: " + key);
            conn.setRequestProperty( key, headers.get( key ) );
          }
        }

        // getContentLength returns -1 when the length is unknown. Progress then comes out
        // negative, so only the first chunk is reported.
        long size = conn.getContentLength();
        out = new BufferedOutputStream( new FileOutputStream( tmpFile ) );
        conn.connect();
        int responseCode = conn.getResponseCode();
        Log.v( LOG_TAG, "Download response code " + responseCode + " on " + url.toString() );
        // Throwing here sends control to the catch, leaving complete false so handlers receive
        // DOWNLOAD_ERROR.
        if( responseCode >= 400 || responseCode == -1 ) {
          throw new Exception( "HTTP ERROR: " + responseCode );
        }
        in = conn.getInputStream();
        byte[] data = new byte[2048];
        int count;
        long total = 0;
        while( ( count = in.read( data ) ) != -1 ) {
          total += count;
          out.write( data, 0, count );
          int progress = (int) ( total / (double) size * 100 );
          // With size 10000, reading 2048 bytes gives progress 20, which is published; reading
          // 4096 gives 40, which is published because 40 - 20 > 3.
          if( progress - lastProgress > 3 ) {
            publishProgress( url, localFile, progress );
            lastProgress = progress;
          }
        }
        out.flush();
        out.close();
        out = null;
        Log.v( LOG_TAG, "Download complete. Renaming file " + tmpFile.getPath() + " to " + localFile.getPath() );
        tmpFile.renameTo( localFile );
        complete = true;
      }
      catch( Exception e ) {
        e.printStackTrace();
        Log.e( LOG_TAG, "Error Downloading: " + e.toString() );
      }
      finally {
        try {
          if( in != null ) {
            // Drain any remaining response data before closing the stream
            int count;
            byte[] data = new byte[2048];
            boolean printed = false;
            while( ( count = in.read( data ) ) != -1 ) {
              if( !printed ) {
                printed = true;
                Log.e( LOG_TAG, "Consumed leftover data" );
              }
            }
            in.close();
            in = null;
          }
          if( out != null ) {
            out.close();
            out = null;
          }
        }
        catch( Throwable ignored ) {
          // Cleanup failures are ignored
        }
        finally {
          // Disconnecting in the inner finally means the connection is released even when closing
          // a stream throws.
          if( conn != null ) {
            conn.disconnect();
            conn = null;
          }
        }
      }

      // Publishing the result and removing the key under the same lock used by download() means a
      // later request for this URL and file starts a fresh thread instead of joining a list that has
      // already been notified.
      synchronized( handlers ) {
        if( complete ) {
          publishComplete( url, localFile );
        }
        else {
          publishError( url, localFile );
        }
        // Because the key is removed after notification, a new request for the same pair starts a
        // fresh thread.
        handlers.remove( hash( url, localFile ) );
      }
    }
  }
}
