/*
 * Stores scanned documents and their pages in a local SQLite database through greenDAO, and talks
 * to the remote document API through Volley. Each document or page row holds a JSON blob of the
 * object's exposed fields plus copies of the fields used in queries, so lookups can filter without
 * parsing JSON; the to/from converters merge the two, with the columns winning. Several setters
 * write single columns with raw SQL and then rely on unload calls to evict stale cached entities.
 * The network methods post their outcome as EventBus events and never return results. fetchSent
 * pages through sent documents using the shared mInflight and mNextSentDocumentPage fields, and
 * fetchDetails uses mDetailsInflight to skip duplicate requests. The constructor injects
 * dependencies before opening the database, so every other method relies on it having finished.
 */
package com.tordevio.sdk.scanning;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.RequestDriveAxleVerifyEvent;
import com.tordevio.sdk.scanning.event.DocumentDeleteFailedEvent;
import com.tordevio.sdk.scanning.event.DocumentDeletedEvent;
import com.tordevio.sdk.scanning.event.DocumentDetailsFetchedEvent;
import com.tordevio.sdk.scanning.event.DocumentListChangedEvent;
import com.tordevio.sdk.scanning.event.DocumentResendFailedEvent;
import com.tordevio.sdk.scanning.event.DocumentResentEvent;
import com.tordevio.sdk.scanning.event.FavoriteDeleteFailedEvent;
import com.tordevio.sdk.scanning.event.FavoriteDeletedEvent;
import com.tordevio.sdk.scanning.event.LocalDocumentsLoadedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeStartedEvent;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.dao.DaoMaster;
import com.tordevio.sdk.scanning.internal.dao.DaoSession;
import com.tordevio.sdk.scanning.internal.dao.DocumentDao;
import com.tordevio.sdk.scanning.internal.dao.DocumentPageDao;
import com.tordevio.sdk.util.Customer;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Convenience class that handles the loading and persisting (including JSON
 * serialization) of {@link Document}s and their {@link DocumentPage}s.
 */
public class DocumentManager {

    /**
     * Compared with the configured client key in isDriveAxle, which decides whether fetchSent asks
     * the server for history.
     */
    public static final String DRIVEAXLE_CLIENT_KEY = "driveaxle";
    /**
     * Same text as the literal key setSent uses when it writes the send time into a document's
     * custom JSON.
     */
    public static final String CUSTOM_SENT_AT = "SentAt";

    private static final String LOG_TAG = DocumentManager.class.getName();

    /**
     * 1000 * 60 * 60 * 12 = 43,200,000 milliseconds. This fits in an int, so the product does not
     * overflow before it is widened to long.
     */
    private static long TWELVE_HOURS = 1000 * 60 * 60 * 12;

    /**
     * Null until the constructor's inject call fills these four fields, so nothing may use them
     * earlier.
     */
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected SessionManager mSessionManager;

    /**
     * Set once in the constructor from one DaoSession, so both DAOs share that session's cache of
     * loaded entities.
     */
    protected final DocumentDao mDocumentDao;
    protected final DocumentPageDao mDocumentPageDao;
    protected InjectingApplication mApplication;
    /**
     * Formats the SentAt value that setSent writes; its zone is fixed to GMT in the constructor.
     */
    protected DateFormat mDateFormat;
    /**
     * Full URL of the next page of sent documents. A reset call rebuilds it, and each successful
     * response replaces it with the server's next batch URL. A null value means there is no
     * further page, so non-reset calls return early.
     */
    protected String mNextSentDocumentPage;
    /**
     * True while a sent-documents request is queued. Both fetchSent listeners clear it, and
     * fetchSent returns at once while it is set.
     */
    protected boolean mInflight = false;
    /**
     * URLs of detail requests still running, used to drop repeat calls for the same URL. Entries
     * are removed by either listener, and the whole list is cleared by a reset in fetchSent or by
     * clearDetailsInFlight.
     */
    protected List<String> mDetailsInflight = new ArrayList<String>();

    /**
     * Constructor
     *
     * @param application
     *            the Application you are using
     */
    public DocumentManager(Application application) {
        // The application must be an InjectingApplication; any other Application makes this cast
        // throw ClassCastException.
        mApplication = (InjectingApplication) application;
        // Runs first so the injected fields are set before the rest of the constructor and every
        // later method use them.
        mApplication.getObjectGraph().inject(this);

        // The database is named after the package of the runtime class, and DevOpenHelper creates
        // the tables on first open.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(mApplication,
                this.getClass().getPackage().getName(), null);
        // Opens or creates the database file on the calling thread, so constructing this class
        // does disk I/O.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        // One session is shared by both DAOs, so unload and load calls here act on one common
        // entity cache.
        DaoSession daoSession = daoMaster.newSession();
        mDocumentDao = daoSession.getDocumentDao();
        mDocumentPageDao = daoSession.getDocumentPageDao();

        // Produces month/day/year with a 24-hour time, followed by the literal text GMT.
        mDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss 'GMT'",
                Locale.US);
        // Without this line the time would be rendered in the device zone while still labelled
        // GMT.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

    }

    /**
     * Helper to create a Gson object that only handles fields annotated with
     * {@code @Expose}.
     *
     * @return the configured Gson object
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    /**
     * Helper to create a Gson object using the lower case with underscores
     * naming policy.
     *
     * @return the configured Gson object
     */
    public static Gson createGsonWithUnderscoreNamingPolicy() {
        // The second naming policy replaces the first, so the effective mapping turns camelCase
        // names into lower_case_with_underscores, for example nextBatch to next_batch. Unlike
        // createGson this does not skip fields without @Expose. fetchSent and fetchDetails use it
        // to parse server responses.
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
    }

    /**
     * Grab all the documents in the local database
     *
     * @return the documents
     */
    public List<Document> fetch() {

        // Loads every row and deserializes each JSON blob, so the cost grows with the table size.
        return toDocumentList(mDocumentDao.loadAll());
    }

    /**
     *
     * @return Grab all the remaining documents to be uploaded
     */
    public List<Document> fetchRemainingDocuments(boolean includeTodo) {
        List<Document> allDocs = toDocumentList(mDocumentDao
                .queryBuilder()
                .where(DocumentDao.Properties.Uploaded.eq(false))
                .list());

        if(includeTodo){
            return allDocs;
        }

        List<Document> docs = new ArrayList<Document>();
        for (Document doc : allDocs) {
            if (!doc.isTodoDoc()) {
                docs.add(doc);
            }
        }
        return docs;
    }

    /**
     * Loads the closed documents that are not yet uploaded in the background
     * and posts them in a {@link LocalDocumentsLoadedEvent}.
     */
    public void fetchRemainingClosedDocuments() {
        // The query and JSON parsing run on a background thread. onPostExecute then runs on the
        // main thread, so subscribers receive the event there.
        new AsyncTask<Void, Void, List<Document>>(){

            @Override
            protected List<Document> doInBackground(Void... params) {
                // and() combines both conditions, so a row must be both not uploaded and closed to
                // match.
                List<Document> filteredDocuments = toDocumentList(
                        mDocumentDao.queryBuilder()
                        .where(
                                mDocumentDao.queryBuilder().and(
                                        DocumentDao.Properties.Uploaded.eq(false),
                                        DocumentDao.Properties.Closed.eq(true)))
                        .list());

                return filteredDocuments;
            }

            @Override
            protected void onPostExecute(List<Document> filteredDocuments) {
                super.onPostExecute(filteredDocuments);
                mEventBus.post(new LocalDocumentsLoadedEvent(filteredDocuments));
            }
        }.execute();

    }

    /**
     * Tells the local UploadService that a document is ready to upload
     *
     * @param newDocument
     *            the document to upload
     */
    public void upload(Document newDocument) {
        // The document is only logged here. The service is started with no extras, so nothing
        // about this document is handed to it.
        Log.d(LOG_TAG, "Starting document upload: " + newDocument);
        mApplication.startService(new Intent(mApplication
                .getApplicationContext(), UploadService.class));

    }

    /**
     * Marks a list of documents as sent and tells the local UploadService that a
     * document is ready to upload
     *
     * @param newDocuments
     *            the documents to upload
     */
    public void send(List<Document> newDocuments) {
        Log.d(LOG_TAG, "Sending batch: " + newDocuments);
        // One timestamp is taken for the whole batch, so every document in it gets the same SentAt
        // value.
        Date sentAt = new Date();
        for (Document thisDocument : newDocuments) {
            // setSent writes rows with raw SQL behind the DAO's back. The unload that follows
            // evicts the cached entity so the next load reads the updated row.
            setSent(thisDocument, sentAt);
            mDocumentDao.unload(thisDocument.getId());
        }

        // The service is started once per call, even when the list is empty.
        mApplication.startService(new Intent(mApplication
                .getApplicationContext(), UploadService.class));

    }

    /**
     * Purge unsent documents that have no activity for more than 12 hours
     */
    public void purgeOrphanedDocuments() {
        // Selects documents that are neither uploaded nor closed, which means unsent work still in
        // progress.
        List<Document> filteredDocuments = toDocumentList(mDocumentDao
                .queryBuilder()
                .where(
                        mDocumentDao.queryBuilder().and(
                                DocumentDao.Properties.Uploaded.eq(false),
                                DocumentDao.Properties.Closed.eq(false))).list());

        for (Document document : filteredDocuments) {
            // The cutoff is recomputed for each document. For example, with the clock at
            // 50,000,000 ms the cutoff is 6,800,000 ms, so only documents last updated before that
            // are purged.
            long cutoff = System.currentTimeMillis() - TWELVE_HOURS;
            // Documents whose page list is null are kept. toDao stamps lastUpdated on every write,
            // so any save pushes a document past this check.
            if (document.getLastUpdated().before(new Date(cutoff)) &&
                    document.getPages() != null) {
                Log.d(LOG_TAG, "Purging orphaned document.");

                // Image files are removed before each page row. delete(DocumentPage) alone only
                // removes the row and leaves the files.
                for (DocumentPage eachPage : document.getPages()) {
                    if (eachPage.getImageSet() != null) {
                        eachPage.getImageSet().deleteImages();
                    }
                    delete(eachPage);
                }

                // delete(Document) walks the document's pages as well and then removes the
                // document row.
                delete(document);
            }
        }

    }

    /**
     * Drop all tables in the database and recreate them.
     */
    public void destroyEverything() {
        // The true flags make the drop use IF EXISTS and the create use IF NOT EXISTS, so this
        // works on a partly missing schema.
        DaoMaster.dropAllTables(mDocumentDao.getDatabase(), true);
        DaoMaster.createAllTables(mDocumentDao.getDatabase(), true);
    }

    /**
     * Fetch documents that have been sent previously
     *  @param reset
     *            if true, reset the documents and pagination
     * @param during
     *            the number of days ago the search should be; ignored if null
     *            or not positive
     */
    public void fetchSent(boolean reset, Integer during) {
        // All the fetchSent overloads pass null for the filters they lack and land in the
        // four-argument version.
        fetchSent(reset, null, during, null);
    }

    /**
     * Fetch documents that have been sent previously
     *  @param reset
     *            if true, reset the documents and pagination
     * @param proNumberFilter
     *            the pro number if they are searching by pro number
     * @param during
     *            the number of days ago the search should be
     */
    public void fetchSent(boolean reset, String proNumberFilter, Integer during) {
        fetchSent(reset, proNumberFilter, during, null);
    }

    /**
     * Fetch documents that have been sent previously
     *
     * @param reset
     *            if true, reset the documents and pagination
     * @param during
     *            the number of days ago the search should be
     * @param searchString
     *            the string to search for in the document
     */
    public void fetchSent(boolean reset, Integer during, String searchString) {
        fetchSent(reset, null, during, searchString);
    }

    /**
     * Fetch documents that have been sent previously
     *  @param reset
     *            if true, reset the documents and pagination
     * @param proNumberFilter
     *            the pro number if they are searching by pro number
     * @param during
     *            the number of days ago the search should be
     * @param searchString
     *            the string to search for in the document
     */
    public void fetchSent(boolean reset, String proNumberFilter, Integer during, String searchString) {

        // Returns with no event when the user is not authenticated, so listeners waiting for
        // SynchronizeEndedEvent get nothing.
        if (mSessionManager.getAuthentication() == null ||
                !mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {
            return;
        }

        // Only one sent-list request runs at a time. A call made meanwhile is dropped even if it
        // asks for a reset, so callers must retry after SynchronizeEndedEvent.
        if (mInflight) {
            Log.d(LOG_TAG, "Sent doc request in flight, skipping...");
            return;
        }

        String token = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();
        // History is requested only when the configured client key matches DRIVEAXLE_CLIENT_KEY.
        boolean historyIncluded = isDriveAxle();

        // A reset builds the first-page URL from scratch and forgets pending detail URLs. Later
        // non-reset calls instead reuse the URL the server returned.
        if (reset) {
            mDetailsInflight.clear();
            // Uri.Builder percent-encodes each parameter value, so filter text with spaces or
            // ampersands stays intact.
            Uri.Builder uri = Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/documents/sent.json")
                    .buildUpon()
                    .appendQueryParameter("only_ready", "false")
                    .appendQueryParameter("include_history", String.valueOf(historyIncluded))
                    .appendQueryParameter("auth_token", token);

            // appendQueryParameter returns the same builder, so these reassignments only chain the
            // calls.
            if (proNumberFilter != null) {
                uri = uri.appendQueryParameter("pro_number", proNumberFilter);
            }
            // A null, zero or negative day count adds no during parameter, so the server applies
            // no time limit from this client.
            if (during != null && during > 0) {
                uri = uri.appendQueryParameter("during", during.toString());
            }
            // An empty search string is treated like null and adds no parameter.
            if (searchString != null && searchString.length() > 0) {
                uri = uri.appendQueryParameter("search_string", searchString);
            }

            mNextSentDocumentPage = uri.build().toString();
        } else if (mNextSentDocumentPage == null) {
            // A non-reset call after the last page, when the server sent no next batch, ends here
            // with no request and no event.
            Log.d(LOG_TAG, "Refresh from scroll, but no next batch, so skipping...");
            return;
        }

        // Responses use the underscore naming policy so server keys such as next_batch map onto
        // the camelCase fields.
        final Gson gson = createGsonWithUnderscoreNamingPolicy();
        // The anonymous listener can only capture final locals, so reset is copied into one.
        final boolean resetFinal = reset;
        FormRequest request;
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        // Set before the request is queued and cleared only inside the two listeners below.
        mInflight = true;
        request = new FormRequest(Request.Method.GET, mNextSentDocumentPage, null, headers,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before the events are posted, so a subscriber reacting to them
                        // can request the next page at once without being skipped.
                        mInflight = false;
                        SentDocumentResponse sentDocumentResponse = gson.fromJson(response, SentDocumentResponse.class);
                        // A null next batch marks the last page; later non-reset calls then return
                        // early.
                        mNextSentDocumentPage = sentDocumentResponse.getNextBatch();
                        Log.d(LOG_TAG, "Next batch: " + mNextSentDocumentPage);
                        mEventBus.post(new SynchronizeEndedEvent());
                        // The reset flag travels with the page of documents, so subscribers can
                        // tell a first page from a following one.
                        mEventBus.post(new DocumentListChangedEvent(resetFinal, sentDocumentResponse.getDocuments()));
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mInflight = false;
                        mEventBus.post(new SynchronizeFailedEvent(error));
                        mEventBus.post(new SynchronizeEndedEvent());
                        Log.d(LOG_TAG, "Send documents request errored: " + error);
                    }
                }
        );

        // One retry with a backoff multiplier of 1. Volley grows the timeout by timeout times
        // multiplier, so the attempts wait 15 s and then 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1f));
        // Posted before queuing. Each listener posts SynchronizeEndedEvent, so starts and ends
        // pair up when the request completes.
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(request);
    }

    public boolean isDriveAxle(){
        // Returns false instead of throwing when called before injection has set mConfig.
        return mConfig != null && DRIVEAXLE_CLIENT_KEY.equals(mConfig.getClientKey());
    }

    /**
     * Fetch the details of the document
     *
     * @param detailsUrl
     *            the url for the details
     */
    public void fetchDetails(final String detailsUrl) {

        // A null URL is logged and dropped without any event.
        if(detailsUrl == null) {
            Log.e(LOG_TAG, "Details url is null.");
            return;
        }

        final Gson gson = createGsonWithUnderscoreNamingPolicy();
        FormRequest request;

        // Checks only that DriveAxle credentials exist, while fetchSent also requires
        // isDriveAxleAuthenticated.
        if (mSessionManager.getAuthentication() == null || mSessionManager.getAuthentication().getDriveAxleAuthentication() == null) {
            return;
        }

        // Duplicates are matched on the exact URL string by a linear scan of the list.
        if (mDetailsInflight.contains(detailsUrl)) {
            Log.d(LOG_TAG, "Details url already inflight, skipping...: " + detailsUrl);
            return;
        }

        // Added before the request is built, and both listeners remove it, so the URL can be
        // fetched again after success or failure.
        mDetailsInflight.add(detailsUrl);
        Log.d(LOG_TAG, "Adding to inflight: " + detailsUrl);

        String token = mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();

        // The token is appended to whatever query the details URL already has.
        Uri uri = Uri.parse(detailsUrl).buildUpon()
                .appendQueryParameter("auth_token", token)
                .build();

        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        // Map.put replaces any Accept value the shared header helper may have set.
        headers.put("Accept", "*/*");
        Log.d(LOG_TAG, "Details url: " + detailsUrl);
        request = new FormRequest(Request.Method.GET, uri.toString(), null, headers,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mDetailsInflight.remove(detailsUrl);

                        // Detail responses are a wrapper around a single document, unlike the
                        // paged list that fetchSent parses.
                        SentDocumentResponse.SentDocumentWrapper sentDocumentResponse = gson.fromJson(response,
                                SentDocumentResponse.SentDocumentWrapper.class);
                        mEventBus.post(new SynchronizeEndedEvent());
                        mEventBus.post(new DocumentDetailsFetchedEvent(sentDocumentResponse.getDocument()));
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDetailsInflight.remove(detailsUrl);
                        mEventBus.post(new SynchronizeFailedEvent(error));
                        mEventBus.post(new SynchronizeEndedEvent());
                        Log.d(LOG_TAG, "Doc details response error: " + error);
                    }
                }
        );

        // 10 s timeout with one retry; Volley doubles the timeout for the retry, so it waits 10 s
        // and then 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(request);

    }

    /**
     * After this, a URL whose request is still pending can be fetched again. Its late listener
     * calls remove, which does nothing on an absent entry.
     */
    public void clearDetailsInFlight() {
        mDetailsInflight.clear();
    }

    /**
     * Sends a request to hide the document
     *
     * @param docId
     *            the id of the document to hide
     */
    public void hideDocument(String docId) {
        // Assumes an authentication with DriveAxle credentials exists, since the chain is
        // dereferenced without the checks fetchSent and fetchDetails make.
        String token = mSessionManager.getAuthentication()
                .getDriveAxleAuthentication().getAccessToken();
        // docId is placed into the path as given, and the token goes in the query string.
        Uri uri = Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/documents/" + docId + "/hide").buildUpon()
                .appendQueryParameter("auth_token", token)
                .build();

        FormRequest request;
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accept", "*/*");
        // A PUT with no form body; the server identifies the document from the path alone.
        request = new FormRequest(Request.Method.PUT, uri.toString(), null, headers,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Hide results are reported as delete events. No SynchronizeStarted or
                        // SynchronizeEnded events are posted, unlike the fetch requests.
                        mEventBus.post(new DocumentDeletedEvent());
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(LOG_TAG, "Hide document error " + error);
                        mEventBus.post(new DocumentDeleteFailedEvent());
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
        mRequestQueue.add(request);
    }

    /**
     * Sends a request to share the document with the given sharee
     *
     * @param docId
     *            the id of the document to send
     * @param key
     *            the sharee info key
     * @param value
     *            the sharee info value
     */
    public void shareDocument(final String docId, final String key,
            final String value) {
        // Same precondition as hideDocument: the authentication chain must be present.
        String token = mSessionManager.getAuthentication()
                .getDriveAxleAuthentication().getAccessToken();
        Uri.Builder uri = Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/documents/" + docId + "/share.json").buildUpon();

        // Here the token travels in the POST form body rather than the query. Because this is a
        // HashMap, a key of "auth_token" would overwrite the token.
        final Map<String, String> data = new HashMap<String, String>();
        data.put("auth_token", token);
        data.put(key, value);

        final Uri uriFinal = uri.build();

        FormRequest request;
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accept", "*/*");
        request = new FormRequest(Request.Method.POST, uriFinal.toString(), data, headers,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // After a successful share a RequestDriveAxleVerifyEvent follows the
                        // resent event.
                        mEventBus.post(new DocumentResentEvent());
                        mEventBus.post(new RequestDriveAxleVerifyEvent());
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mEventBus.post(new DocumentResendFailedEvent());
                        Log.d(LOG_TAG, "Share document error " + error);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
        mRequestQueue.add(request);
    }

    /**
     * Sends a request to delete the given favorite recipient
     *
     * @param customer
     *            the favorite to delete
     */
    public void deleteFavorite(Customer customer) {
        String token = mSessionManager.getAuthentication()
                .getDriveAxleAuthentication().getAccessToken();

        // Email takes priority over account id. The email is URL-encoded for the path, for example
        // name+tag@host becomes name%2Btag%40host. If both are null, id stays null and the
        // concatenation puts the text "null" into the path.
        String id = null;
        if (customer.getEmail() != null) {
            id = URLEncoder.encode(customer.getEmail());
        } else if (customer.getAccountId() != null) {
            id = String.valueOf(customer.getAccountId());
        }

        Uri.Builder baseUri = Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/favorite_recipients/" + id).buildUpon();

        // An empty form map is passed with the DELETE; the token goes in the query string instead.
        final Map<String, String> data = new HashMap<String, String>();

        final Uri uri = baseUri.appendQueryParameter("auth_token", token).build();

        FormRequest request;
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accept", "*/*");
        request = new FormRequest(Request.Method.DELETE, uri.toString(), data, headers,
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        mEventBus.post(new FavoriteDeletedEvent());
                        mEventBus.post(new RequestDriveAxleVerifyEvent());
                        Log.d(LOG_TAG, "deleteFavorite response: " + response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mEventBus.post(new FavoriteDeleteFailedEvent());
                        Log.d(LOG_TAG, "deleteFavorite error: " + error);
                    }
                });

        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1f));
        mRequestQueue.add(request);
    }

    /**
     * Page rows are removed before the document row, so the document's page list must not be null.
     * toDao copies the id, and greenDAO deletes by that key.
     */
    public void delete(Document document) {
        for (DocumentPage eachPage : document.getPages()) {
            delete(eachPage);
        }
        mDocumentDao.delete(toDao(document));
    }

    // Direct database access for internal use within this package

    long insertOrUpdate(final Document document) {
        // The DAO calls are synchronous and the document's id field is not set on insert, so
        // callers must use the returned row id.
        long id;
        if (null == document.getId()) {
            Log.v(LOG_TAG, "Inserting new document: " + document);
            // toDao stamps lastUpdated with the current time, so every insert or update resets the
            // purge clock in purgeOrphanedDocuments.
            id = mDocumentDao.insert(toDao(document)); // synchronous
        } else {
            Log.v(LOG_TAG, "Updating document: " + document);
            mDocumentDao.update(toDao(document)); // synchronous
            id = document.getId();
        }
        return id;
    }

    /**
     * Page twin of the document version above: a null id inserts and returns the new row id,
     * otherwise the row is updated and the existing id returned.
     */
    long insertOrUpdate(DocumentPage documentPage) {
        long id;
        if (null == documentPage.getId()) {
            id = mDocumentPageDao.insert(toDao(documentPage)); // synchronous
        } else {
            mDocumentPageDao.update(toDao(documentPage)); // synchronous
            id = documentPage.getId();
        }
        return id;
    }

    void delete(DocumentPage documentPage) {
        // Removes only the row and leaves any image files in place; purgeOrphanedDocuments deletes
        // images first for that reason.
        mDocumentPageDao.delete(toDao(documentPage)); // synchronous
    }

    /**
     * count() runs a SQL COUNT, so no rows are loaded or deserialized.
     */
    long remainingDocumentCount() {
        QueryBuilder<com.tordevio.sdk.scanning.internal.dao.Document> queryBuilder = mDocumentDao.queryBuilder();
        queryBuilder.where(DocumentDao.Properties.Uploaded.eq(false));
        return queryBuilder.count();
    }

    Document findDocument(long id) {
        return findDocument(id, false);
    }

    /**
     * When forceRefresh is true, unload evicts the cached entity so load reads the row again. This
     * is needed after the raw SQL updates below. A missing id yields null.
     */
    Document findDocument(long id, boolean forceRefresh) {

        if (forceRefresh) {
            mDocumentDao.unload(id);
        }

        return toDocument(mDocumentDao.load(id));
    }

    /*
     * @Internal
     */
    Document findDocumentByLocalUuid(String uuid) {
        // limit(1) keeps unique() from throwing when several rows share the uuid; with no match it
        // returns null.
        com.tordevio.sdk.scanning.internal.dao.Document document = mDocumentDao
                .queryBuilder()
                .where(DocumentDao.Properties.LocalUuid.eq(uuid))
                .limit(1)
                .unique();
        return toDocument(document);
    }

    Document getNextDocument() {
        // Picks the least recently attempted unsent document, with the id as tie-breaker. SQLite
        // sorts NULL first in ascending order, so a document with no attempt yet comes before one
        // attempted earlier.
        com.tordevio.sdk.scanning.internal.dao.Document document = mDocumentDao
                .queryBuilder()
                .where(DocumentDao.Properties.Uploaded.eq(false))
                .orderAsc(DocumentDao.Properties.LastAttempt,
                        DocumentDao.Properties.Id).limit(1).unique();
        return toDocument(document);
    }

    DocumentPage getNextDocumentPage(Document thisDocument) {
        // Chained where calls are ANDed. The result is the lowest-numbered page of this document
        // that is neither deleted nor uploaded, or null when none is left.
        com.tordevio.sdk.scanning.internal.dao.DocumentPage documentPage = mDocumentPageDao
                .queryBuilder()
                .where(DocumentPageDao.Properties.Deleted.eq(false))
                .where(DocumentPageDao.Properties.Uploaded.eq(false))
                .where(DocumentPageDao.Properties.DocumentId.eq(thisDocument
                        .getId()))
                .orderAsc(DocumentPageDao.Properties.PageNumber,
                        DocumentPageDao.Properties.Id).limit(1).unique();

        return toDocumentPage(documentPage);
    }

    List<DocumentPage> getPages(Document document) {
        // The document must still exist, since the loaded entity is used without a null check.
        com.tordevio.sdk.scanning.internal.dao.Document docDao = mDocumentDao
                .load(document.getId());
        // resetPages drops the entity's cached to-many list, so getPages queries the page table
        // again instead of returning a stale list.
        docDao.resetPages();

        List<DocumentPage> documentPages = toDocumentPageList(docDao.getPages());

        return documentPages;
    }

    /*
     * @Internal
     */
    protected com.tordevio.sdk.scanning.internal.dao.Document toDao(
            Document document) {
        // Returns null for null input, so callers passing through the DAO must not hand it a
        // missing document.
        if (document == null) {
            return null;
        }

        // The JSON holds only @Expose fields. The searchable fields are copied into their own
        // columns so queries can filter without parsing JSON.
        Gson gson = createGson();
        com.tordevio.sdk.scanning.internal.dao.Document documentDao = new com.tordevio.sdk.scanning.internal.dao.Document();
        String json = gson.toJson(document);
        documentDao.setJson(json);
        documentDao.setId(document.getId());
        documentDao.setUuid(document.getUuid());
        documentDao.setLocalUuid(document.getLocalUuid());
        documentDao.setUploaded(document.isUploaded());
        documentDao.setInitialized(document.isInitialized());
        documentDao.setClosed(document.isClosed());
        documentDao.setFinalized(document.isFinalized());
        documentDao.setLastAttempt(document.getLastUploadAttempt());
        // Uses the current time rather than the document's own value, so every conversion for a
        // write refreshes lastUpdated.
        documentDao.setLastUpdated(new Date());

        return documentDao;
    }

    /*
     * @Internal
     */
    protected Document toDocument(
            com.tordevio.sdk.scanning.internal.dao.Document documentDao) {
        if (documentDao == null) {
            return null;
        }

        // Builds the object from JSON first and then overwrites fields from the columns, so column
        // values win over any older copy inside the blob.
        Gson gson = createGson();
        String json = documentDao.getJson();
        Document document = gson.fromJson(json, Document.class);
        // Gson creates the object without running injection, so this call fills its injected
        // members before use.
        mApplication.inject(document);

        document.setId(documentDao.getId());
        document.setUuid(documentDao.getUuid());
        document.setLocalUuid(documentDao.getLocalUuid());
        document.setUploaded(documentDao.getUploaded());
        document.setInitialized(documentDao.getInitialized());
        document.setClosed(documentDao.getClosed());
        document.setFinalized(documentDao.getFinalized());
        document.setLastUploadAttempt(documentDao.getLastAttempt());
        document.setPages(toDocumentPageList(documentDao.getPages()));
        document.setLastUpdated(documentDao.getLastUpdated());

        return document;
    }

    /*
     * @Internal
     */
    protected com.tordevio.sdk.scanning.internal.dao.DocumentPage toDao(
            DocumentPage documentPage) {
        if (documentPage == null) {
            return null;
        }

        // Same split as the document form: exposed fields go into JSON, and the queried fields get
        // their own columns.
        Gson gson = createGson();
        com.tordevio.sdk.scanning.internal.dao.DocumentPage documentPageDao = new com.tordevio.sdk.scanning.internal.dao.DocumentPage();
        String json = gson.toJson(documentPage);
        documentPageDao.setJson(json);
        documentPageDao.setId(documentPage.getId());
        documentPageDao.setUuid(documentPage.getUuid());
        documentPageDao.setLocalUuid(documentPage.getLocalUuid());
        documentPageDao.setPageNumber(documentPage.getPageNumber());
        documentPageDao.setDocumentId(documentPage.getDocumentId());
        documentPageDao.setUploaded(documentPage.isUploaded());
        documentPageDao.setDeleted(documentPage.isDeleted());
        documentPageDao.setFinalized(documentPage.isFinalized());
        documentPageDao.setLastUpdated(new Date());

        return documentPageDao;
    }

    /*
     * @Internal
     */
    protected DocumentPage toDocumentPage(
            com.tordevio.sdk.scanning.internal.dao.DocumentPage documentPageDao) {
        if (documentPageDao == null) {
            return null;
        }

        // Deserializes, injects, then overwrites from columns. Values written by column-only
        // updates such as savePageNumberAndDocumentId therefore win over the JSON.
        Gson gson = createGson();
        String json = documentPageDao.getJson();
        DocumentPage documentPage = gson.fromJson(json, DocumentPage.class);
        mApplication.inject(documentPage);

        documentPage.setId(documentPageDao.getId());
        documentPage.setUuid(documentPageDao.getUuid());
        documentPage.setLocalUuid(documentPageDao.getLocalUuid());
        documentPage.setPageNumber(documentPageDao.getPageNumber());
        documentPage.setDocumentId(documentPageDao.getDocumentId());
        documentPage.setUploaded(documentPageDao.getUploaded());
        documentPage.setDeleted(documentPageDao.getDeleted());
        documentPage.setFinalized(documentPageDao.getFinalized());

        return documentPage;
    }

    /*
     * @Internal
     */
    protected List<DocumentPage> toDocumentPageList(
            List<com.tordevio.sdk.scanning.internal.dao.DocumentPage> daoList) {
        // Keeps the input order; each entry is converted, so any null entry becomes null in the
        // result.
        List<DocumentPage> pageList = new ArrayList<DocumentPage>();
        for (com.tordevio.sdk.scanning.internal.dao.DocumentPage dao : daoList) {
            pageList.add(toDocumentPage(dao));
        }
        return pageList;
    }

    /*
     * @Internal
     */
    protected List<Document> toDocumentList(
            List<com.tordevio.sdk.scanning.internal.dao.Document> daoList) {
        // Keeps the input order and converts each entry, so each document's page query runs too.
        List<Document> docList = new ArrayList<Document>();
        for (com.tordevio.sdk.scanning.internal.dao.Document dao : daoList) {
            docList.add(toDocument(dao));
        }
        return docList;
    }

    /**
     * Marks a document as initialized, returning the refreshed version.
     *
     * @param document the document to mark as initialized
     * @param id the uuid returned by the server
     * @return the refreshed document
     */
    public Document setDocumentInitialized(Document document, String id) {
        // Reloads from the database so the returned copy reflects the stored row plus the two
        // changes below. Only those two columns are written.
        document = findDocument(document.getId(), true);
        document.setUuid(id);
        document.setInitialized(true);
        // Persist only the changed columns so the rest of the row is left untouched.
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DocumentDao.Properties.Initialized.columnName, true);
            values.put(DocumentDao.Properties.Uuid.columnName, id);
            // The table and key names are written out by hand and must match the greenDAO schema.
            // After this update the entity cached by the load above is stale until unloaded.
            db.update("DOCUMENT", values, "_ID = ?", new String[]{ document.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return document;
    }
    /**
     * Returns null when the row no longer exists, and writes nothing in that case.
     */
    public Document setAttempted(Document document) {
        document = findDocument(document.getId(), true);
        if (document == null) {
            Log.i(LOG_TAG, "Cound not find document");
            return null;
        }
        document.setAttempted();

        // Persist only the changed columns so the rest of the row is left untouched.
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Stores the current millisecond count, which getNextDocument orders by. The in-memory
            // setAttempted above takes its own time, so the two values can differ slightly.
            values.put(DocumentDao.Properties.LastAttempt.columnName, String.valueOf(System.currentTimeMillis()));
            db.update("DOCUMENT", values, "_ID = ?", new String[]{ document.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return document;
    }

    public Document setUploaded(Document document) {
        // The update below runs with the caller's id even when the row was not found, and null is
        // then returned.
        Document refreshed = findDocument(document.getId(), true);
        if (refreshed != null) {
            refreshed.setUploaded(true);
        }

        // Persist only the changed columns so the rest of the row is left untouched.
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DocumentDao.Properties.Uploaded.columnName, true);
            db.update("DOCUMENT", values, "_ID = ?", new String[]{ document.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return refreshed;
    }

    public Document setSent(Document doc, Date sentAt) {
        if (doc == null) {
            return null;
        }

        Gson gson = createGson();

        // The refreshed copy is what gets returned, with closed set. The SentAt entry is added to
        // the caller's doc, and it is doc's JSON that is written.
        Document document = findDocument(doc.getId(), true);
        if (document == null) {
            return null;
        }

        // mark it as closed/sent and set the 'sent at' property
        document.setClosed(true);

        if(doc.getCustom() == null) {
            doc.setCustom(new JsonObject());
        }
        // JsonObject.add replaces an existing SentAt, so resending stores only the latest time,
        // formatted in GMT.
        doc.getCustom().add("SentAt", new JsonPrimitive(mDateFormat.format(sentAt)));

        // Persist only the changed columns so the rest of the row is left untouched.
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            // update the 'closed' flag in the document row
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DocumentDao.Properties.Closed.columnName, true);
            // Both updates share one transaction, so the closed flag and the new JSON are stored
            // together or not at all.
            db.update("DOCUMENT", values, "_ID = ?", new String[]{ doc.getId().toString() });

            // update the json blob column with the new 'sent at' info
            ContentValues kval = new ContentValues();
            kval.put(DocumentDao.Properties.Json.columnName, gson.toJson(doc));
            db.update("DOCUMENT", kval, "_ID = ?", new String[]{ doc.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return document;
    }

    /**
     * Rewrites only the JSON column. Column fields such as Uploaded or Closed in the row keep
     * their values and override the JSON when read back.
     */
    public Document updateJson(Document document){

        Gson gson = createGson();
        // Persist only the json column so the rest of the row is left untouched.
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            // update the json blob column
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DocumentDao.Properties.Json.columnName, gson.toJson(document));
            db.update("DOCUMENT", values, "_ID = ?", new String[]{ document.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return document;
    }

    /**
     * Callback type that receives the raw DAO entity rather than the Document model.
     */
    public interface DocumentUpdater {
        public void update(com.tordevio.sdk.scanning.internal.dao.Document daoDoc);
    }

    public void savePageNumberAndDocumentId(DocumentPage documentPage) {
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DocumentPageDao.Properties.PageNumber.columnName, documentPage.getPageNumber());
            values.put(DocumentPageDao.Properties.DocumentId.columnName, documentPage.getDocumentId());
            db.update("DOCUMENT_PAGE", values, "_ID = ?", new String[]{ documentPage.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only the row changes here; the caller's page object keeps its old uploaded flag.
     */
    public void saveUploaded(DocumentPage documentPage) {
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DocumentPageDao.Properties.Uploaded.columnName, true);
            db.update("DOCUMENT_PAGE", values, "_ID = ?", new String[]{ documentPage.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveUuidAndJson(DocumentPage documentPage) {
        SQLiteDatabase db = mDocumentDao.getSession().getDatabase();
        // Mark the page uploaded and persist its uuid and json in one transaction
        try {
            // Set before serializing so the JSON carries it. The Uploaded column itself is not
            // among the values written here; saveUploaded is the method that writes it.
            documentPage.setUploaded(true);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(DocumentPageDao.Properties.Uuid.columnName, documentPage.getUuid());
            values.put(DocumentPageDao.Properties.Json.columnName, createGson().toJson(documentPage));
            db.update("DOCUMENT_PAGE", values, "_ID = ?", new String[]{ documentPage.getId().toString() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Evicts each page from the session cache so later loads read rows that raw SQL updates have
     * changed. The document's page list and each page id must be set.
     */
    public void unloadPages(Document document){
        for (DocumentPage eachPage : document.getPages()) {
            mDocumentPageDao.unload(eachPage.getId());
        }
    }

}
