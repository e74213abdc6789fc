/*
 * Shows a web page whose address comes from the launching intent, in a WebView built in code and
 * added to the layout's container. onCreate builds the view and starts the load through loadUrl,
 * which routes PDFs through an embedded document viewer instead of loading them directly. The
 * inner WebViewClient shares the progressDialog field with the activity: it shows one dialog when
 * a page starts, dismisses it when a page finishes, and hands non-web links and the login page to
 * other apps. The options menu offers printing of the rendered page, except when the media type is
 * PDF.
 */
package com.tordevio.app.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.view.ColoredProgressDialog;

import javax.inject.Inject;

/**
 * Activity for displaying and interacting with web pages.
 */
public class WebDetailActivity extends InjectingActionBarMotionActivity {

    /**
     * Intent extra keys read by this activity; MEDIA_TYPE is compared case-insensitively with
     * "pdf" both to choose the viewer path and to hide printing.
     */
    public static String MEDIA_TYPE = "media_type";
    public static String METHOD_GET = "GET";
    public static String PAGE_TITLE_EXTRA = "page_title";
    public static String URL_EXTRA = "url";

    private static final String LOG_TAG = WebDetailActivity.class.getName();

    @Inject protected SessionManager mSessionManager;

    /**
     * Set only while a load is in progress: the client assigns it on page start and clears it on
     * page finish, and a null value is what lets the next page start show a new dialog.
     */
    protected ColoredProgressDialog progressDialog = null;
    protected WebView view;
    protected WebViewClient mWebViewClient;
    protected ViewGroup webViewPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        // Runs after setContentView because it looks up the container view in the inflated layout.
        initWebView(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra(PAGE_TITLE_EXTRA));
    }

    protected void initWebView(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "initWebView()");
        webViewPlaceholder = (ViewGroup) findViewById(R.id.webViewContainer);

        // The WebView is built and loaded only while view is null, so a second call on the same
        // instance neither adds another WebView to the container nor restarts the load.
        if (view == null) {

            // We only do this part ONCE. No matter what!

            Log.d(LOG_TAG, "initWebView: creating new webview.");
            view = new WebView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            mWebViewClient = new WebActivityWebViewClient();
            view.setWebViewClient(mWebViewClient);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            view.getSettings().setDatabaseEnabled(true);
            view.getSettings().setDomStorageEnabled(true);
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            view.removeJavascriptInterface("accessibility");
            view.removeJavascriptInterface("accessibilityTraversal");

            // loadUrl uses the view field, so it must come after the WebView is assigned; it reads
            // the same intent's media type to choose how to load.
            loadUrl(getIntent().getStringExtra(URL_EXTRA));

            WebUtil.handleHardwareAcceleration(view);

            // Add the view to the container
            webViewPlaceholder.addView(view);
        }
    }

    // Use this instead of figuring out the layout yourself
    public WebView getView() {
        return view;
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_detail, menu);
        // For a PDF the page is shown through the viewer and the print item is hidden; when the
        // extra is absent the item stays visible.
        if (getIntent().hasExtra(MEDIA_TYPE) && getIntent().getStringExtra(MEDIA_TYPE).equalsIgnoreCase("pdf")){
            MenuItem printMenuItem = menu.findItem(R.id.action_print);
            if(printMenuItem != null) {
                printMenuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation behaves the same as the back button.
            super.onBackPressed();
            return true;
        }else if(id == R.id.action_print){
            // This branch does not return, so it falls through to the superclass handler and that
            // result is returned.
            print();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadUrl(String url) {
        if (getIntent().hasExtra(MEDIA_TYPE) && getIntent().getStringExtra(MEDIA_TYPE).equalsIgnoreCase("pdf")) {
            // The URL is encoded before it is appended, so any query string of its own stays part
            // of the viewer's url parameter.
            view.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url));
        } else {
            view.loadUrl(url);
        }
    }

    private void print() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        // For an app name "Foo" the job is named "Foo Print Job"; the same name labels the
        // WebView's print adapter.
        String jobName = getString(R.string.app_name) + " Print Job";

        // The adapter prints whatever page the WebView currently shows, using default print
        // attributes.
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
        Analytics.logEvent(Analytics.WebEvent.WEB_PRINT);
    }

    public class WebActivityWebViewClient extends WebViewClient {
        /**
         * Becomes true after the first finished page and is never reset, so it only distinguishes
         * the initial load from later ones.
         */
        private boolean mHasLoaded = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(LOG_TAG, "Page load started: " + url);
            // Only one dialog exists at a time: a redirect or another load that starts before a
            // finish reuses the dialog already shown.
            if (progressDialog == null) {
                try {
                    progressDialog = ColoredProgressDialog.show(WebDetailActivity.this,
                            "Loading", "Loading...", true, true);
                    // Cancelling before any page has finished leaves the activity; after the first
                    // finish a cancel only closes the dialog and the load is not stopped.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!mHasLoaded) {
                                WebDetailActivity.this.onBackPressed();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error showing progress dialog: " + e.getMessage());
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Rebuilds the options menu through onCreateOptionsMenu after each finished page.
            supportInvalidateOptionsMenu();
            Log.d(LOG_TAG, "Page load finished: " + url);


            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    // Clearing the field lets the next onPageStarted show a fresh dialog.
                    progressDialog = null;
                } catch (Exception e) {
                    Log.i(LOG_TAG, "Error dismissing progress dialog: " + e.getMessage(), e);
                }
            }
            mHasLoaded = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The login address is the configured base URL plus "/login"; any URL containing it,
            // such as one with a query string appended, matches.
            String initialUrl = mConfig.getDriveAxleBaseUrl() + "/login";
            // Returning true stops the WebView from loading the URL, even when no app resolves the
            // intent; for example a "mailto:" link or the login page is offered to another app,
            // while an ordinary "https:" page returns false and loads in place.
            if (!(url.startsWith("http:") || url.startsWith("https:")) || url.contains((initialUrl))) {
                // Non-web schemes and the login page are handed off to another app
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Log.d(LOG_TAG, "No Intent available to handle action");
                }
                return true;
            } else {
                // All other urls are loaded in the web view
                return false;
            }
        }
    }

}
