/*
 * Uploads one file together with string form fields as a multipart HTTP POST on a background
 * thread, reporting begin, percent progress, completion or error to a listener. Form fields come
 * from metadata keys prefixed with "form_", stripped of that prefix in the constructor. upload()
 * starts the task; onPreExecute, onProgressUpdate and onPostExecute forward to the listener, while
 * doInBackground sends the request. A watchdog thread shares lastUpdate and isUploading with the
 * transfer callback and shuts the connection down if no bytes move for longer than TIMEOUT.
 */
package com.tordevio.sdk.scanning.internal;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.tordevio.sdk.scanning.internal.task.BackendTask;
import com.tordevio.sdk.scanning.internal.task.BackendTaskEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDescriptor extends AsyncTask<Void, Integer, Exception> {
    public String url;
    public String path;
    public Map<String, String> parameters;
    /**
     * Cleared after a successful response or by the watchdog when it aborts; the watchdog loop
     * runs only while this is true.
     */
    private boolean isUploading = true;
    /**
     * Time in milliseconds of the last transfer callback, compared by the watchdog against
     * TIMEOUT.
     */
    private long lastUpdate = 0;
    protected BackendTaskEventListener uploadProgressListener;
    protected BackendTask doc;

    /**
     * Total multipart body length, set before sending and used as the denominator for the progress
     * percentage.
     */
    private long totalSize;

    // Allow two minutes of inactivity during the upload.
    private final long TIMEOUT = 120 * 1000; // 120 seconds
    
    // Throttle the number of messages sent to the progress listener.
    private long lastPublishedUpdate = 0;

    public UploadDescriptor(BackendTask doc, String path, JSONObject metadata, String url, BackendTaskEventListener progressListener)
            throws JSONException {
        super();
        this.doc = doc;
        this.path = path;
        setParameters(metadata);
        this.url = url;
        this.uploadProgressListener = progressListener;
    }

    public void upload() {
        // From Honeycomb on, a plain execute() runs tasks one after another, so the thread pool
        // executor is requested to let several uploads run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }

    @Override
    protected Exception doInBackground(Void... params) {
        // The same two-minute limit is applied to connecting, to each socket read, and to waiting
        // for a pooled connection.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, (int)TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, (int)TIMEOUT);
        ConnManagerParams.setTimeout(httpParams, TIMEOUT);
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, (int)TIMEOUT);
        final HttpClient client = new DefaultHttpClient(httpParams);
        final HttpContext context = new BasicHttpContext();
        // Watchdog that aborts the connection after a period without progress
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isUploading) {
                    if (System.currentTimeMillis() - lastUpdate > TIMEOUT) {
                        client.getConnectionManager().shutdown();
                        isUploading = false;
                    } else {
                        try {
                            Thread.sleep(TIMEOUT);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        });
        try {
            HttpPost post = new HttpPost(url);
            ProgressableMultipartEntity entity = new ProgressableMultipartEntity(new ProgressableMultipartEntity.ProgressListener() {
                @Override
                public void onTransfer(long bytes) {
                    // Converts bytes sent to a whole percentage; 512,000 of 2,048,000 bytes gives
                    // 25. It reports 0 while totalSize is still unknown.
                    int iBytes = (totalSize > 0) ? (int)((((float)bytes) * 100) / (float)totalSize) : 0;
                    long updateTime = System.currentTimeMillis();
                    // Listener updates are limited to about one per second, but lastUpdate below
                    // is refreshed on every callback so the watchdog sees all activity.
                    if ((updateTime - lastPublishedUpdate) > 1000) {
                        publishProgress(iBytes);
                        lastPublishedUpdate = updateTime;
                    }
                    lastUpdate = updateTime;
                }
            });
            
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                entity.addPart(parameter.getKey(), new StringBody(parameter.getValue()));
            }
            Log.d("eleos-mobile-sdk.scan", "Adding file path " + path);
            entity.addPart("file", new FileBody(new File(path)));
            // Measured only after every part has been added, so the length covers both the form
            // fields and the file.
            this.totalSize = entity.getContentLength();
            post.setEntity(entity);
            // lastUpdate starts at 0, which would look like a stall of decades; resetting it just
            // before the watchdog starts stops an immediate abort.
            lastUpdate = System.currentTimeMillis();
            t.start();
            HttpResponse response = client.execute(post, context);
            Integer status = response.getStatusLine().getStatusCode();
            // Any 4xx or 5xx status is turned into an exception so it reaches the error path
            // below.
            if (status >= 400)
                throw new Exception("HTTP Response '" + status.toString() + "'");
            isUploading = false;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        uploadProgressListener.onBegin(doc);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        uploadProgressListener.onUpdate(doc, values[0]);
    }

    @Override
    protected void onPostExecute(Exception error) {
        super.onPostExecute(error);
        if (error == null) {
            uploadProgressListener.onComplete(doc, null);
        } else {
            uploadProgressListener.onError(doc, error.toString(), true);
        }
    }

    /**
     * Only keys starting with "form_" become form fields. String.replace removes every occurrence,
     * not just the prefix, so "form_a_form_b" becomes "a_b". The map is replaced on each call, not
     * merged.
     */
    public void setParameters(JSONObject metadata) throws JSONException {
        parameters = new HashMap<String, String>();
        for (Iterator<String> it = metadata.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith("form_")) {
                String formKey = key.replace("form_", "");
                parameters.put(formKey, metadata.getString(key));
            }
        }
    }
}
