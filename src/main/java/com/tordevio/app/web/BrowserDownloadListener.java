/*
 * Handles WebView download requests whose MIME type matches one of the configured DownloadTypes
 * and ignores all others. For the first matching type it checks the URL and external storage,
 * chooses a file name, and starts DownloadManager writing into the app's external downloads folder
 * while a progress dialog shows. A Handler receives progress, completion and error messages from
 * the downloader. On completion it exposes the file through a FileProvider and asks another app to
 * open it. The headers given to the constructor are passed along to every download.
 */
package com.tordevio.app.web;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.DownloadListener;

import androidx.core.content.FileProvider;

import com.tordevio.app.R;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserDownloadListener implements DownloadListener {
    private static final String LOG_TAG = BrowserDownloadListener.class.getName();

    protected DownloadType[] downloadTypes;
    protected Context context;
    protected Map<String, String> headers;
    protected DownloadManager downloader = new DownloadManager();

    /**
     * Describes one downloadable kind. The name appears in the dialog and alerts, mimeType is
     * matched against the WebView's type, and extension builds the fallback file name.
     */
    public static class DownloadType {
        protected String name;
        protected String mimeType;
        protected String extension;

        public String getMimeType() {
            return mimeType;
        }

        public String getExtension() {
            return extension;
        }

        public String getName() {
            return name;
        }

        public DownloadType(String name, String mimeType, String extension) {
            this.name = name;
            this.mimeType = mimeType;
            this.extension = extension;
        }
    }

    /**
     * The application context must be an InjectingApplication, which injects this listener's
     * dependencies during construction.
     */
    public BrowserDownloadListener(DownloadType[] downloadTypes, Context context,
                                   Map<String, String> headers) {
        super();
        this.downloadTypes = downloadTypes;
        this.context = context;
        this.headers = headers;
        ((InjectingApplication) context.getApplicationContext()).inject(this);
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount or missing storage returns
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        Log.d(LOG_TAG, "onDownloadStart: " + url);
        Log.d(LOG_TAG, "mime type: " + mimetype);

        // Matching ignores case, so "application/PDF" matches a type of "application/pdf". The
        // break at the end stops after the first match, giving at most one download per call.
        for (final DownloadType type : downloadTypes) {
            if (mimetype.equalsIgnoreCase(type.getMimeType())) {
                final URL safeUrl;
                try {
                    safeUrl = new URL(url);
                } catch (MalformedURLException ex) {
                    SimpleAlert.showAlert(context, "Oops!",
                            context.getString(R.string.help_malformedUrl));
                    return;
                }

                if (!isExternalStorageWritable()) {
                    SimpleAlert.showAlert(context, "Oops!",
                            context.getString(R.string.help_noExternalStorage));
                    return;
                }

                // A missing header becomes empty, so the matcher simply finds no file name.
                final String safeContentDisposition = contentDisposition == null ? ""
                        : contentDisposition;

                // Captures the filename value up to whitespace or a semicolon, so "attachment;
                // filename=report.pdf; size=10" yields "report.pdf".
                final String filePattern = "filename=([^\\s;]+)";
                Pattern pat = Pattern.compile(filePattern);
                Matcher matcher = pat.matcher(safeContentDisposition);

                Log.d(LOG_TAG, "Content-Disposition: " + safeContentDisposition);
                final String filename;
                if (matcher.find()) {
                    // Keep only the last path segment so the file stays in the downloads directory
                    filename = new File(matcher.group(1)).getName();
                    Log.d(LOG_TAG, "Found and matched filename: \"" + filename + "\"");
                } else if (url.length() > 1) {
                    filename = url.substring(url.lastIndexOf('/') + 1);
                    Log.d(LOG_TAG, "Used URL filename of: \"" + filename + "\"");
                } else {
                    // Only URLs of length 0 or 1 reach this default, which appends the matched
                    // type's extension.
                    filename = "primaldownload." + type.getExtension();
                    Log.d(LOG_TAG, "Unable to find filename, using: \"" + filename + "\"");
                }

                // The file is saved in the app-specific external downloads folder under the chosen
                // name.
                final File downloadedFile = new File(
                        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);

                final ProgressDialog progress = new ProgressDialog(context);
                progress.setTitle("Downloading");
                progress.setMessage("Fetching " + type.getName());
                // This is a determinate bar. Progress messages set it directly, so arg1 is read on
                // the dialog's default scale of 0 to 100.
                progress.setIndeterminate(false);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.show();

                // The Handler is created here, so it delivers messages on the looper of the thread
                // that calls onDownloadStart. The dialog is dismissed on completion and on error.
                downloader.download(safeUrl, downloadedFile, headers, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // progress update
                            case DownloadManager.DOWNLOAD_PROGRESS:
                                progress.setProgress(msg.arg1);
                                break;

                            // download finished
                            case DownloadManager.DOWNLOAD_COMPLETE:
                                dismiss(progress);
                                // The authority is the package name plus ".provider" and must
                                // match a FileProvider the app declares. The read grant lets the
                                // viewing app open the file.
                                Uri uri = FileProvider.getUriForFile(context, context
                                        .getApplicationContext().getPackageName() + ".provider",
                                        downloadedFile);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, mimetype);

                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // If no installed app handles the MIME type, an alert names the
                                // kind of file that could not be opened.
                                try {
                                    context.startActivity(intent);

                                } catch (android.content.ActivityNotFoundException ex) {
                                    SimpleAlert.showAlert(context, "Oops!", String.format(context
                                            .getString(R.string.help_noAppz), type.getName()));
                                }
                                break;

                            // download failed
                            case DownloadManager.DOWNLOAD_ERROR:
                                dismiss(progress);
                                SimpleAlert.showAlert(context, "Oops!",
                                        context.getString(R.string.help_errorDownloading));
                                break;
                        }
                    }
                });

                break;
            }
        }
    }

    /**
     * A failed dismissal is logged rather than thrown, for example when the dialog's window is
     * already gone after its screen closed.
     */
    private static void dismiss(ProgressDialog progress) {
        try {
            progress.dismiss();
        } catch (Exception ex) {
            Log.w(LOG_TAG, "Error dissmissing dialog: " + ex.getMessage(), ex);
        }
    }
}
