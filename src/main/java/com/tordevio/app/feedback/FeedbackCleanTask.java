/*
 * Deletes stale files from a Navigation folder under the given cache directory, on a background
 * thread. doInBackground lists that folder once and removes each entry last modified more than ten
 * days ago, logging every keep or delete. onPostExecute only logs that the run finished.
 */
package com.tordevio.app.feedback;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class FeedbackCleanTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = FeedbackCleanTask.class.getName();
    
    public static final String SUBFOLDER = "Navigation";
    /**
     * Ten days in milliseconds: 1000 × 60 × 60 × 24 × 10 = 864,000,000, which still fits in an int
     * before widening to long.
     */
    private static long OLDNESS = 1000 * 60 * 60 * 24 * 10;  // 10 Days
    
    protected File cacheDir;
    
    
    public FeedbackCleanTask(File cacheDir) {
        this.cacheDir = cacheDir;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        Log.d(LOG_TAG, "Attempting to clean..." + OLDNESS);
        try {
            File attachmentPath = new File(cacheDir, SUBFOLDER);
            // listFiles returns null when the folder is missing or cannot be listed, and that case
            // is handled like an empty folder.
            File files[] = attachmentPath.listFiles();

            if (files == null || files.length == 0) {
                Log.d(LOG_TAG, "No files to clean...");
                return null;
            }
            
            for (File file : files) {
                long lastModified = file.lastModified();
                // A file stamped eleven days ago is about 950,400,000 ms old and is deleted. A
                // lastModified of 0, which File reports when the time is unavailable, always
                // counts as old.
                if ((System.currentTimeMillis() - lastModified) > OLDNESS) {
                    // ready for toss
                    Log.d(LOG_TAG, "Deleting file: " + file.getAbsolutePath());
                    file.delete();
                } else {
                    Log.d(LOG_TAG, "Keeping file: " + file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // An exception here ends the whole loop, so later files wait for the next run.
            Log.e(LOG_TAG, "Error deleting file: " + e.getMessage(), e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(LOG_TAG, "Finished clean.");
    }

}
