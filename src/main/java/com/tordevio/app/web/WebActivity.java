package com.tordevio.app.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.espresso.IdlingResource;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.view.ColoredProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class WebActivity extends InjectingActionBarDrawerActivity {

    protected static String LAST_LOADED_URL_KEY = "last_loaded_url";
    private static final String LOG_TAG = "com.tordevio.app.web.WebActivity";

    public static String AUTHENTICATE_EXTRA = "authenticate";
    public static String LOAD_TITLE_EXTRA = "load_title";
    public static String MEDIA_TYPE = "media_type";
    public static String METHOD_EXTRA = "method";
    public static String METHOD_GET = "GET";
    public static String METHOD_POST = "POST";
    public static String URL_EXTRA = "url";

    @Nullable
    protected WebView view;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected SessionManager mSessionManager;

    @Nullable
    protected ColoredProgressDialog progressDialog = null;
    @Nullable
    protected String lastLoadedUrl = null;
    protected WebViewClient mWebViewClient;


    protected ViewGroup videoViewPlaceholder;
    protected ViewGroup webViewPlaceholder;
    protected VideoEnabledWebChromeClient chromeClient;

    @Override
    @Nullable
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initWebView, which looks up the container views inside it.
        setContentView(R.layout.activity_web);
        initWebView(savedInstanceState);
        // activity just created, not restored from previous state
        if (savedInstanceState == null) {
            // The drawer is set up only on a fresh start, not when restoring from saved state.
            setupNavigationDrawer();
        }
    }


    @Nullable
    protected ViewGroup getTopLayout() {
        return (ViewGroup) findViewById(R.id.webActivityLayout);
    }


    @Nullable
    protected String getIntentUrl() {
        // If we're handling this as an intent, let's get data out of the intent. We need to
        // "rewrite" the intent so that we can send in the necessary authentication information on the query
        // parameter.
        Intent i = getIntent();
        if (getIntent().getData() != null && !getIntent().getData().getPathSegments().isEmpty()) {
            Uri uri = getIntent().getData();
            Log.d(LOG_TAG, "WebActivity got URL via intent: " + uri.toString());
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme(uri.getHost());
            uriBuilder.authority(uri.getPathSegments().get(0));
            for (int pos = 1; pos < uri.getPathSegments().size(); pos++) {
                uriBuilder.appendPath(uri.getPathSegments().get(pos));
            }
            uriBuilder.encodedQuery(uri.getEncodedQuery());
            Authentication auth = Prefs.getIdentity(this);
            Uri base = Uri.parse(mConfig.getBaseUrl());
            // The portal token goes only to the configured base URL; scheme and authority are
            // compared case-insensitively against the rewritten target.
            boolean portalTarget = base.getScheme() != null && base.getScheme().equalsIgnoreCase(uri.getHost())
                    && base.getEncodedAuthority() != null
                    && base.getEncodedAuthority().equalsIgnoreCase(uri.getPathSegments().get(0));
            if (portalTarget && null != auth && null != auth.getCustom() && null != auth.getCustom().get("portal_token")) {
                uriBuilder.appendQueryParameter("id", auth.getCustom().get("portal_token").getAsString());
            }
            uriBuilder.encodedFragment(uri.getEncodedFragment());
            return uriBuilder.build().toString();
        }
        return i.getStringExtra(URL_EXTRA);
    }

    @NonNull
    protected String getLastUrlKey() {
        String intentUrl = getIntentUrl();
        // Each start URL gets its own saved "last page" entry. A null intent URL maps to the bare
        // prefix, which all such launches share.
        return "PREF_LAST_WEB_URL:" + (intentUrl == null ? "" : intentUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void initWebView(Bundle savedInstanceState) {
        Log.d(mConfig.getTag(), "initWebView()");

        webViewPlaceholder = (ViewGroup) findViewById(R.id.webViewContainer);
        // The view is built and loaded only once per instance; later calls only re-attach it
        // below.
        if (view == null) {
            Log.d(LOG_TAG, "initWebView: creating new webview.");
            // Create a new WebView, but only if we haven't previously created one
            view = new WebView(this);

            /*
            * Use this placeholder to allow embedded video to go fullscreen.
            */
            videoViewPlaceholder = new FrameLayout(this);
            videoViewPlaceholder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoViewPlaceholder.setVisibility(View.GONE);
            videoViewPlaceholder.setBackgroundColor(Color.BLACK);

            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mWebViewClient = new WebActivityWebViewClient();
            // Set the web client to do whatever we've customized for this WebView
            view.setWebViewClient(mWebViewClient);

            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Enable HTML5 Local Storage
            view.getSettings().setDatabaseEnabled(true);
            view.getSettings().setDomStorageEnabled(true);

            // Removes these named JavaScript interfaces, so page scripts cannot reach them through
            // this view.
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            view.removeJavascriptInterface("accessibility");
            view.removeJavascriptInterface("accessibilityTraversal");

            // Set up a download listener that makes this webview able to download objects that the user clicks on in the browser window.
            String url = getIntentUrl();

            BrowserDownloadListener.DownloadType[] downloadTypes =  {
                    new BrowserDownloadListener.DownloadType("PDF", "application/pdf", "pdf"),
                    new BrowserDownloadListener.DownloadType("TIFF", "image/tiff", "tif") };
            Map<String, String> downloadHeaders = null;
            // Downloads carry the auth headers only when the start URL uses https.
            if (url != null && url.toLowerCase().startsWith("https")) {
                downloadHeaders = getHeaders();
            }
            view.setDownloadListener(new BrowserDownloadListener(downloadTypes, this, downloadHeaders));

            if (savedInstanceState != null) {
                this.lastLoadedUrl = savedInstanceState.getString(LAST_LOADED_URL_KEY);
            } else {
                this.lastLoadedUrl = null;
            }
            // When the activity is restored and had moved away from its start URL, it resumes on
            // the last loaded page. Otherwise the start URL is loaded with this activity's method
            // and headers.
            if (savedInstanceState != null && lastLoadedUrl != null &&  !lastLoadedUrl.equals(url)) {
                view.restoreState(savedInstanceState);
                view.loadUrl(lastLoadedUrl);
            } else {
                loadUrl(url);
            }
        }

        WebUtil.handleHardwareAcceleration(view);

        webViewPlaceholder.addView(view);

        Log.d(LOG_TAG, "Adding video placeholder view.");
        getTopLayout().addView(videoViewPlaceholder);
        Log.d(LOG_TAG, "Added video placeholder view.");
    }

    public WebView getView() {
        return view;
    }

    public WebViewClient getWebViewClient() { return mWebViewClient; }

    @Override
    public void onBackPressed() {
        // chromeClient, when set, gets the back press first and consumes it by returning true.
        if (chromeClient != null && chromeClient.onBackPressed()) {
            // Do nothing here -- back key has already been handled by our client.
        } else {

            // Page history is walked back before the activity itself is left.
            if (view.canGoBack()) {
                // Allow the user to "go back" if he's clicked on a link and can go back to the page he was on earlier.
                view.goBack();
            } else {
                // That's the end of the line for this click. Go back to whatever called up WebActivity.
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web, menu);
        // "Go Back" should be disabled if there's no page to go back to.
        menu.findItem(R.id.action_back).setEnabled(view.canGoBack());
        menu.findItem(R.id.action_forward).setEnabled(view.canGoForward());
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after supportInvalidateOptionsMenu on each page finish, so back and forward
        // follow the current history.
        menu.findItem(R.id.action_back).setEnabled(view.canGoBack());
        menu.findItem(R.id.action_forward).setEnabled(view.canGoForward());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_back) {
            view.goBack();
            return true;
        } else if (itemId == R.id.action_forward) {
            view.goForward();
            return true;
        } else if (itemId == R.id.action_home) {
            goHome();
            return true;
        } else if (itemId == R.id.action_print) {
            print();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history together with the last URL, which initWebView reads back on
        // recreation.
        view.saveState(outState);
        outState.putString(LAST_LOADED_URL_KEY, this.lastLoadedUrl);
        if (chromeClient != null) {
            chromeClient.onBackPressed();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        view.restoreState(savedInstanceState);
    }

    private void loadUrl(@Nullable String url) {
        // For PDFs, the URL is wrapped, encoded, as a parameter of an embedded viewer page.
        if (getIntent().hasExtra(MEDIA_TYPE) && getIntent().getStringExtra(MEDIA_TYPE).equals("pdf")) {
            url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
        }

        // POST with an empty body is the default; GET is used only when METHOD_EXTRA is exactly
        // METHOD_GET.
        if (getIntent().hasExtra(METHOD_EXTRA)
                && getIntent().getStringExtra(METHOD_EXTRA).equals(METHOD_GET)) {
            Map<String,String> headers = getHeaders();
            if (headers != null) {
                view.loadUrl(url, headers);
            } else {
                view.loadUrl(url);
            }
        } else {
            Log.d(LOG_TAG, "Posting to URL: " + url);
            view.postUrl(url, "".getBytes());
        }
    }

    protected void goHome() {
        // Clears both the in-memory and the stored last URL, so a later recreation does not resume
        // the old page.
        lastLoadedUrl = null;
        Prefs.remove(this, getLastUrlKey());
        loadUrl(getIntentUrl());
    }

    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // The token header is added only for GET requests, with AUTHENTICATE_EXTRA true and a
        // stored identity. Otherwise the map is empty, never null.
        boolean authenticate = getIntent().hasExtra(AUTHENTICATE_EXTRA) && getIntent().getBooleanExtra(AUTHENTICATE_EXTRA, false);
        if (getIntent().hasExtra(METHOD_EXTRA)
                && getIntent().getStringExtra(METHOD_EXTRA).equals(METHOD_GET)) {
            //
            // If we're building this as a GET request, we need to include the token as a header.
            // This header lets us send the token when we're having the app fetch a URL directly.
            //
            Authentication auth = Prefs.getIdentity(this);
            if (authenticate && auth != null) {
                headers.put("Authorization", "Token token=" + auth.getWebToken());
            }
        }
        return headers;
    }

    /**
     * Returns the content of the file that the app asks for. Use this method with care, as it
     * doesn't verify that the file is sanitary before returning it. Which is to say:
     * use this to return things like error pages which are already bundled with the app.
     *
     * @param fileName what the caller is looking to access.
     * @return a String that has the UTF-8 decoded contents of the file, or an empty String on error.
     */
    private String readAssetFileAsString(String fileName) {
        String myData = "";
        try {
            // On IOException, the empty string from above is returned and the error is only
            // printed.
            InputStream is = getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            myData = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myData;
    }

    public class WebActivityWebViewClient extends WebViewClient implements IdlingResource {
        private ResourceCallback mCallback;
        private boolean mHasLoaded = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(LOG_TAG, "Page load started: " + url);

            // At most one dialog is shown at a time; onPageFinished dismisses it and clears the
            // field.
            if (progressDialog == null) {
                try {
                    progressDialog = ColoredProgressDialog.show(WebActivity.this, "Loading", "Loading...", true, true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling before any page has finished loading is treated as a back
                            // press.
                            if (!mHasLoaded) {
                                onBackPressed();
                            }
                        }
                    });
                } catch (Exception e) {
                    // If the dialog cannot be shown, the failure is logged and the page keeps
                    // loading without it.
                    Log.w(LOG_TAG, "Error showing dialog: " + e.getMessage());
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (getIntent().hasExtra(LOAD_TITLE_EXTRA) && getIntent().getBooleanExtra(LOAD_TITLE_EXTRA, false)) {
                setTitle(view.getTitle());
            }

            // Refreshes the back and forward menu state.
            supportInvalidateOptionsMenu();
            saveCurrentUrl();
            Log.d(LOG_TAG, "Page load finished: " + url);
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                    Log.i(LOG_TAG, "Error dismissing progress dialog: " + e.getMessage(), e);
                }
            }

            if (mCallback != null) {
                mCallback.onTransitionToIdle();
            }

            // Set after the idle callback has run. It never goes back to false, so the client
            // counts as idle after the first finished page.
            mHasLoaded = true;
        }

        /**
         * Saves the current URL of the webView to a global preferences variable, to allow
         * WebActivity to reopen and pick up where it left off. In addition, preserves the current URL
         * to a local (to this activity instance) variable.
         *
         */
        public void saveCurrentUrl() {
            String url = view.getUrl();
            Log.v(LOG_TAG, "Saving current URL: " + url + " to pref " + getLastUrlKey());
            // The key depends on the intent URL; see getLastUrlKey.
            Prefs.putString(WebActivity.this, getLastUrlKey(), url);
            lastLoadedUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
         /* Attempt to handle URLs that won't resolve to web pages: links to other apps, tel: or mailto:, or other
          * protocols that Android supports, by handing them to a matching on-device app.
          */

            String signoutUrl = mConfig.getDriveAxleBaseUrl() + "/login";
          /*
           * Only handle http and https URLs; anything else is handed off to possible on-device apps for handling.
           * URLs containing signoutUrl are handed off as well.
           */
            if (!url.startsWith("http:") && !url.startsWith("https:") || url.contains(signoutUrl)) {
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (appIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(appIntent);
                } else {
                    Log.d(LOG_TAG, "No Intent available to handle action");
                }
                return true;
            }
            // This is the case where we are handling the URL in the existing webview.
            else {
                // view.getUrl() here still returns the page being left, and that page is the one
                // saved.
                saveCurrentUrl();
                // Returning false lets the WebView load http and https links itself.
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(LOG_TAG, "onReceivedError(): " + errorCode + ", " + description);
          /*
           * Show the bundled error page for any error except code -1.
           */
            if (errorCode != -1) {
                // With an asset base URL, relative references inside error.html resolve to bundled
                // files.
                view.loadDataWithBaseURL("file:///android_asset/", readAssetFileAsString("error.html"), "text/html",
                        null, null);
            }
        }

        @Override
        public boolean isIdleNow() {
            return mHasLoaded;
        }

        @Override
        public void registerIdleTransitionCallback(ResourceCallback callback) {
            mCallback = callback;
        }

        @Override
        public String getName() {
            return "WebActivityWebViewClient";
        }
    }

    private void print() {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Print Job";
        // The analytics event is logged after the job is handed to PrintManager, not after
        // printing completes.
        printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
        Analytics.logEvent(Analytics.WebEvent.WEB_PRINT);
    }
}
