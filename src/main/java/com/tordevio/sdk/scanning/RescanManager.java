/*
 * Keeps a local SQLite copy of the user's rescan requests, fetched from a remote API, and hands it
 * to the UI through a Loader. synchronize() queues an authenticated GET with Volley,
 * ResponseParser parses the reply on a background thread, saveRequests() reconciles the table, and
 * then the in-memory list is replaced and events are posted on the EventBus. The state shared
 * across these steps is mDao, which reset() replaces; mRequests, the last synced list that
 * getRequest() searches; and a SharedPreferences flag recording that a sync has finished. The
 * Loader reads that flag to tell "not synced yet" apart from "synced and empty". Nested lists and
 * metadata are stored as JSON strings, written and read with the same underscore-naming Gson.
 */
package com.tordevio.sdk.scanning;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.scanning.event.RescanRequestListChangedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateFailedEvent;
import com.tordevio.sdk.scanning.event.RescanRequestUpdateSucceededEvent;
import com.tordevio.sdk.scanning.event.SynchronizeEndedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeFailedEvent;
import com.tordevio.sdk.scanning.event.SynchronizeStartedEvent;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.dao.DaoMaster;
import com.tordevio.sdk.scanning.internal.dao.RescanRequestDao;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/** Interface to the RESCAN_REQUEST table */
public class RescanManager {
  private static final String LOG_TAG = RescanManager.class.getName();

  @Inject protected SessionManager mSessionManager;
  @Inject protected RequestQueue mRequestQueue;
  @Inject protected IConfig mConfig;
  @Inject protected EventBus mEventBus;

  /**
   * Loaders get this reference when they are created, so a later reset() does not change the DAO
   * that an existing loader queries.
   */
  protected RescanRequestDao mDao;

  /**
   * Null until a sync finishes or setRescanRequests() is called. getRequest() searches this list
   * and not the database.
   */
  protected List<RescanRequest> mRequests;
  protected InjectingApplication mApplication;

  /**
   * Stored in the SharedPreferences file named after the config's client key.
   */
  protected static final String HAS_SYNCED = "RESCANS_HAVE_SYNCED";

  /**
   * Reads rows that are not marked deleted, ordered by creation time and optionally limited to one
   * client load id. It converts each row to the API model off the main thread.
   */
  public static class Loader extends AsyncTaskLoader<List<RescanRequest>> {
    protected List<RescanRequest> mRescanRequests;
    protected IConfig mConfig;
    protected RescanRequestDao mDao;
    /**
     * Null means rows from every load are returned.
     */
    protected String mLoadId;

    public Loader(Context c, IConfig config, RescanRequestDao dao) {
      this(c, config, dao, null);
    }

    public Loader(Context c, IConfig config, RescanRequestDao dao, String loadId) {
      super(c);
      mConfig = config;
      mDao = dao;
      mLoadId = loadId;
    }

    @Override
    public List<RescanRequest> loadInBackground() {
      Log.d(LOG_TAG, "Reading saved RescanRequests from the database...");
      List<RescanRequest> rescanRequests = new ArrayList<>();
      try {
        QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb =
            mDao.queryBuilder().orderAsc(RescanRequestDao.Properties.CreatedAt);

        // The Deleted column can be NULL, and in SQL a NULL never satisfies notEq(true), so
        // isNull() is needed to keep rows that were never flagged.
        qb.where(
            qb.or(
                RescanRequestDao.Properties.Deleted.notEq(true),
                RescanRequestDao.Properties.Deleted.isNull()));

        // A second where() is ANDed with the deleted filter, so only visible rows of this load
        // match.
        if (mLoadId != null) {
          qb.where(RescanRequestDao.Properties.ClientLoadID.eq(mLoadId));
        }

        List<com.tordevio.sdk.scanning.internal.dao.RescanRequest> localRequests = qb.list();

        // JSON -> RescanRequest
        rescanRequests = new ArrayList<>(localRequests.size());
        Gson g = RescanManager.createGsonWithUnderscoreNamingPolicy();
        for (com.tordevio.sdk.scanning.internal.dao.RescanRequest req : localRequests) {
          rescanRequests.add(RescanManager.toRescanRequest(g, req));
        }
      } catch (Exception e) {
        // On failure, whatever was converted so far is returned (possibly an empty list), and no
        // error reaches the caller.
        Log.w(LOG_TAG, "Error reading rescans from database: " + e.getMessage());
      }

      return rescanRequests;
    }

    @Override
    public void deliverResult(List<RescanRequest> rescans) {
      Log.d(LOG_TAG, "Read " + rescans.size() + " rescan requests.");
      // Until the first sync has happened, an empty result is delivered as null.
      if (!hasEverSynced(getContext(), mConfig) && rescans.isEmpty()) {
        mRescanRequests = null;
      } else {
        mRescanRequests = rescans;
      }

      // The result is cached even when not started, so onStartLoading can deliver it again later.
      if (isStarted()) {
        super.deliverResult(mRescanRequests);
      }
    }

    @Override
    protected void onStartLoading() {
      if (mRescanRequests != null) {
        deliverResult(mRescanRequests);
      }

      // A null cache, including the pre-sync empty case, forces a fresh query on every start.
      if (takeContentChanged() || mRescanRequests == null) {
        forceLoad();
      }
    }
  }

  /**
   * With underscore naming, these fields read the rescan_requests and next_batch keys of the GET
   * response.
   */
  protected static class RescanRequestResponse {
    public List<RescanRequest> rescanRequests;
    public String nextBatch;
  }

  /**
   * The Application must be an InjectingApplication, or this cast throws. It is stored first
   * because the database helper in reset() uses it.
   */
  public RescanManager(Application a) {
    mApplication = (InjectingApplication) a;

    mApplication.getObjectGraph().inject(this);
    this.reset();
  }

  public Loader createLoader(Context c) {
    return new Loader(c, mConfig, mDao);
  }

  public Loader createLoader(Context c, String loadId) {
    return new Loader(c, mConfig, mDao, loadId);
  }

  /**
   * Drops and recreates every table of the DAO schema, then removes the sync flag so loaders again
   * deliver an empty result as null. mRequests is left unchanged.
   */
  public void destroyEverything() {
    DaoMaster.dropAllTables(mDao.getDatabase(), true);
    DaoMaster.createAllTables(mDao.getDatabase(), true);
    deleteHasEverSynced(mApplication, mConfig);
  }

  /**
   * Replaces only the in-memory list. Nothing is written to the database.
   */
  public void setRescanRequests(List<RescanRequest> rescanRequests) {
    mRequests = rescanRequests;
  }

  /**
   * Closes the previous session's database before opening a new one. On the first call from the
   * constructor, mDao is still null.
   */
  public void reset() {
    if (mDao != null) {
      mDao.getSession().getDatabase().close();
    }

    mDao =
        new DaoMaster(getDatabaseHelper().getWritableDatabase()).newSession().getRescanRequestDao();
  }

  /**
   * Returns at once. The outcome is reported only through the EventBus events posted by fetch()
   * and ResponseParser.
   */
  public void synchronize() {
    fetch();
  }

  /**
   * Linear search by id. Returns null before any sync, or when the id is absent.
   */
  public RescanRequest getRequest(String id) {
    if (mRequests != null) {
      for (RescanRequest r : mRequests) {
        if (r.getId().equals(id)) {
          return r;
        }
      }
    }
    return null;
  }

  /**
   * Uses the same filters as the Loader but runs a COUNT, so no rows are converted.
   */
  public long rescanRequestsForLoad(String loadId) {
    QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb =
        mDao.queryBuilder().orderAsc(RescanRequestDao.Properties.CreatedAt);

    qb.where(
        qb.or(
            RescanRequestDao.Properties.Deleted.notEq(true),
            RescanRequestDao.Properties.Deleted.isNull()));

    qb.where(RescanRequestDao.Properties.ClientLoadID.eq(loadId));

    return qb.count();
  }

  /**
   * Soft delete: the row stays, hidden from loaders, until a later saveRequests() deletes it
   * because the server no longer lists it. An unknown id changes nothing.
   */
  public void deleteLocalRequest(String rescanRequestID) {
    QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb =
        mDao.queryBuilder().where(RescanRequestDao.Properties.RemoteId.eq(rescanRequestID));

    com.tordevio.sdk.scanning.internal.dao.RescanRequest localReq = qb.unique();

    if (localReq != null) {
      localReq.setDeleted(true);
      mDao.update(localReq);
    }
  }

  /**
   * Counts only rows whose Deleted is NULL. A row flagged true by deleteLocalRequest, or one
   * holding false, is not counted.
   */
  public boolean hasRequest(String rescanRequestID) {
    QueryBuilder<com.tordevio.sdk.scanning.internal.dao.RescanRequest> qb =
        mDao.queryBuilder().where(RescanRequestDao.Properties.RemoteId.eq(rescanRequestID));

    qb.where(RescanRequestDao.Properties.Deleted.isNull());

    return qb.count() > 0;
  }

  /**
   * Sends a PUT with the auth token and decline reason as form fields, and reports the reply as a
   * success or failure event. The local row is marked deleted right after queuing, before any
   * reply, so it is hidden whether or not the server accepts it.
   */
  public void declineRescan(RescanRequest rescanRequest, int declineReasonId) {
    // Precondition: the session must already be authenticated. fetch() checks this, but this
    // method reads the token directly.
    String authToken =
        mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();

    // build the query url and params
    Uri.Builder b =
        Uri.parse(
                mConfig.getDriveAxleBaseUrl()
                    + "/api/rescan_requests/"
                    + rescanRequest.getId().toString()
                    + ".json")
            .buildUpon();

    Map<String, String> params = new HashMap<>();
    params.put("auth_token", authToken);
    params.put("decline_reason_id", String.valueOf(declineReasonId));
    String url = b.build().toString();

    // make and handle the request
    Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
    FormRequest request =
        new FormRequest(
            Request.Method.PUT,
            url,
            params,
            headers,
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                mEventBus.post(new RescanRequestUpdateSucceededEvent());
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                mEventBus.post(new RescanRequestUpdateFailedEvent());
                Log.e(LOG_TAG, "Decline rescan error: " + error);
              }
            });

    mRequestQueue.add(request);

    // mark as deleted
    deleteLocalRequest(rescanRequest.getId());
  }

  /**
   * The database file is named after this class's package, and a new helper is built on each call.
   */
  protected DaoMaster.DevOpenHelper getDatabaseHelper() {
    return new DaoMaster.DevOpenHelper(mApplication, getClass().getPackage().getName(), null);
  }

  /**
   * Without authentication it only logs and posts no events, so listeners see neither a start nor
   * an end.
   */
  protected void fetch() {
    if (mSessionManager.getAuthentication() != null
        && mSessionManager.getAuthentication().isDriveAxleAuthenticated()) {

      // get the authToken for currently logged-in user
      String authToken =
          mSessionManager.getAuthentication().getDriveAxleAuthentication().getAccessToken();

      // build the query url, and make the request
      Uri.Builder b =
          Uri.parse(mConfig.getDriveAxleBaseUrl() + "/api/rescan_requests.json").buildUpon();
      b.appendQueryParameter("auth_token", authToken);
      String url = b.build().toString();
      Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
      FormRequest request =
          new FormRequest(
              Request.Method.GET,
              url,
              null,
              headers,
              new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                  new ResponseParser().execute(response);
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  // On error, the failure event comes before the end event, so a listener reacting
                  // to the end can already know it failed.
                  mEventBus.post(new SynchronizeFailedEvent(error));
                  mEventBus.post(new SynchronizeEndedEvent());
                  Log.d(LOG_TAG, "Rescan error: " + error);
                }
              });
      // A 15 s timeout, one retry and a backoff multiplier of 1. Volley grows the timeout by
      // timeout × multiplier, so the retry waits 30 s, giving at most two attempts.
      request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1));
      // The start event is posted before queuing. On success, the matching end event comes only
      // after ResponseParser finishes.
      mEventBus.post(new SynchronizeStartedEvent());
      mRequestQueue.add(request);
    } else {
      Log.d(
          LOG_TAG, "Unable to sync rescan requests due to missing Drive Axle authentication.");
    }
  }

  /**
   * Keyed by remote id. If two requests share an id, the later one wins.
   */
  protected Map<String, RescanRequest> getRescanRequestMap(List<RescanRequest> rescanRequests) {
    Map<String, RescanRequest> result = new HashMap<>();
    for (RescanRequest rr : rescanRequests) {
      result.put(rr.getId(), rr);
    }
    return result;
  }

  /**
   * Reconciles every stored row, soft-deleted ones included, against the server list. Example:
   * stored {A,B}, server {B,C} gives A deleted, B updated in place, and C inserted. Removing each
   * matched key keeps it out of the insert loop. A null list throws here and is caught in
   * ResponseParser.
   */
  protected void saveRequests(List<RescanRequest> rescanRequests) {
    // transform to Map
    Map<String, RescanRequest> rsm = getRescanRequestMap(rescanRequests);

    Gson g = createGsonWithUnderscoreNamingPolicy();

    // destroy/update existing
    for (com.tordevio.sdk.scanning.internal.dao.RescanRequest r : mDao.loadAll()) {
      if (rsm.containsKey(r.getRemoteId())) {
        update(g, r, rsm.get(r.getRemoteId()));
        rsm.remove(r.getRemoteId());
      } else {
        mDao.delete(r);
      }
    }

    // now insert all the NEW rescan requests
    for (RescanRequest rr : rsm.values()) {
      com.tordevio.sdk.scanning.internal.dao.RescanRequest r = toRescanRequest(g, rr);
      mDao.insert(r);
    }
  }

  /**
   * Updates one row by its local primary key through raw SQLite, in its own transaction. Errors
   * are logged and swallowed, so the caller's loop carries on with the next row.
   */
  protected void update(
      Gson g,
      com.tordevio.sdk.scanning.internal.dao.RescanRequest expectedEntity,
      RescanRequest newEntity) {
    SQLiteDatabase db = mDao.getDatabase();
    // Must equal the table name the DAO maps, because this update bypasses the DAO.
    String table = "RESCAN_REQUEST";
    try {
      db.beginTransaction();

      ContentValues newValues = toContentValues(g, newEntity);
      String whereClause = RescanRequestDao.Properties.Id.columnName + " = ?";
      String[] whereArgs = {expectedEntity.getId().toString()};

      db.update(table, newValues, whereClause, whereArgs);
      db.setTransactionSuccessful();

    } catch (Throwable t) {
      Log.e(LOG_TAG, "Exception thrown in rescan request update", t);
    } finally {
      // endTransaction sits in the finally block, so an exception thrown by update still closes
      // the transaction.
      db.endTransaction();
    }
  }

  /**
   * Goes through the DAO entity so the JSON columns match those written by inserts. Remote id and
   * Deleted are left out, so an update keeps their stored values, and a soft-deleted row stays
   * hidden even if the server still returns it.
   */
  protected ContentValues toContentValues(
      Gson g, com.tordevio.sdk.scanning.RescanRequest rescanRequest) {
    com.tordevio.sdk.scanning.internal.dao.RescanRequest r = toRescanRequest(g, rescanRequest);
    ContentValues val = new ContentValues();

    val.put(RescanRequestDao.Properties.AvailableDeclineReasonsJSON.columnName, r.getAvailableDeclineReasonsJSON());
    val.put(RescanRequestDao.Properties.BillOfLadingNumber.columnName, r.getBillOfLadingNumber());
    // Dates are stored as epoch milliseconds. Both dates must be non-null, because getTime() is
    // called on them.
    val.put(RescanRequestDao.Properties.CreatedAt.columnName, r.getCreatedAt().getTime());
    val.put(RescanRequestDao.Properties.CustomerName.columnName, r.getCustomerName());
    val.put(RescanRequestDao.Properties.CustomMetadata.columnName, r.getCustomMetadata());
    val.put(RescanRequestDao.Properties.DocumentCreatedAt.columnName, r.getDocumentCreatedAt().getTime());
    val.put(RescanRequestDao.Properties.DocumentPagesJSON.columnName, r.getDocumentPagesJSON());
    val.put(RescanRequestDao.Properties.DocumentTypesJSON.columnName, r.getDocumentTypesJSON());
    val.put(RescanRequestDao.Properties.LoadNumber.columnName, r.getLoadNumber());
    val.put(RescanRequestDao.Properties.Notes.columnName, r.getNotes());
    val.put(RescanRequestDao.Properties.ThumbnailUrl.columnName, r.getThumbnailUrl());
    val.put(RescanRequestDao.Properties.ClientLoadID.columnName, r.getClientLoadID());

    return val;
  }

  /**
   * Converts the API model to a DAO entity, with metadata, decline reasons, document types and
   * pages serialized as JSON. Deleted is never set, so new rows get NULL, which the Loader counts
   * as visible.
   */
  protected static com.tordevio.sdk.scanning.internal.dao.RescanRequest toRescanRequest(
      Gson g, RescanRequest rr) {
    com.tordevio.sdk.scanning.internal.dao.RescanRequest result =
        new com.tordevio.sdk.scanning.internal.dao.RescanRequest();

    result.setRemoteId(rr.getId());
    result.setCustomMetadata(g.toJson(rr.getCustomMetadata()));
    result.setBillOfLadingNumber(rr.getBillOfLadingNumber());
    result.setClientLoadID(rr.getClientLoadId());

    result.setAvailableDeclineReasonsJSON(g.toJson(rr.getAvailableDeclineReasons()));
    result.setDocumentTypesJSON(g.toJson(rr.getDocumentTypes()));
    result.setCreatedAt(rr.getCreatedAt());
    result.setDocumentCreatedAt(rr.getDocumentCreatedAt());
    result.setCustomerName(rr.getCustomerName());
    result.setLoadNumber(rr.getLoadNumber());
    result.setNotes(rr.getNotes());
    result.setThumbnailUrl(rr.getThumbnailUrl());

    result.setDocumentPagesJSON(g.toJson(rr.getDocumentPages()));

    return result;
  }

  /**
   * Converts a DAO entity back to the API model. Metadata is parsed into a raw LinkedTreeMap. The
   * TypeTokens keep the generic element types, so list items become DeclineReason and
   * RescanDocumentPage objects rather than maps.
   */
  protected static RescanRequest toRescanRequest(
      Gson g, com.tordevio.sdk.scanning.internal.dao.RescanRequest rescanRequest) {
    RescanRequest result = new RescanRequest();

    result.setId(rescanRequest.getRemoteId());
    result.setCustomMetadata(
        g.fromJson(rescanRequest.getCustomMetadata(), new LinkedTreeMap().getClass()));
    result.setBillOfLadingNumber(rescanRequest.getBillOfLadingNumber());

    Type availableDeclineReasonsType = new TypeToken<List<DeclineReason>>() {}.getType();
    Type docPagesType = new TypeToken<List<RescanDocumentPage>>() {}.getType();

    result.setAvailableDeclineReasons(
        (List<DeclineReason>)
            g.fromJson(rescanRequest.getAvailableDeclineReasonsJSON(), availableDeclineReasonsType));

    result.setDocumentPages(
        (List<RescanDocumentPage>) g.fromJson(rescanRequest.getDocumentPagesJSON(), docPagesType));

    Type stringArrayType = new TypeToken<String[]>() {}.getType();
    result.setDocumentTypes(
        (String[]) g.fromJson(rescanRequest.getDocumentTypesJSON(), stringArrayType));

    result.setCreatedAt(rescanRequest.getCreatedAt());
    result.setDocumentCreatedAt(rescanRequest.getDocumentCreatedAt());
    result.setCustomerName(rescanRequest.getCustomerName());
    result.setLoadNumber(rescanRequest.getLoadNumber());
    result.setNotes(rescanRequest.getNotes());
    result.setThumbnailUrl(rescanRequest.getThumbnailUrl());
    result.setClientLoadId(rescanRequest.getClientLoadID());

    return result;
  }

  /**
   * The date pattern expects a numeric zone offset after the seconds. Underscore naming maps a
   * field like rescanRequests to the key rescan_requests, both for network JSON and for the JSON
   * stored in columns.
   */
  public static Gson createGsonWithUnderscoreNamingPolicy() {
    return new GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create();
  }

  /**
   * Defaults to false when the key is absent, including after deleteHasEverSynced().
   */
  protected static boolean hasEverSynced(Context c, IConfig config) {
    SharedPreferences prefs = c.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);

    return prefs.getBoolean(HAS_SYNCED, false);
  }

  protected static void setHasEverSynced(Context c, IConfig config, boolean hasSynced) {
    SharedPreferences prefs = c.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);

    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean(HAS_SYNCED, hasSynced);
    // commit() writes synchronously, so the flag is on disk before a loader next reads it.
    edit.commit();
  }

  protected static void deleteHasEverSynced(Context c, IConfig config) {
    SharedPreferences prefs = c.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);

    SharedPreferences.Editor edit = prefs.edit();
    edit.remove(HAS_SYNCED);
    edit.commit();
  }

  /**
   * Parses and saves on a background thread, then updates mRequests and posts events on the main
   * thread in onPostExecute.
   */
  protected class ResponseParser extends AsyncTask<String, Void, List<RescanRequest>> {
    @Override
    protected List<RescanRequest> doInBackground(String... params) {
      Gson g = RescanManager.createGsonWithUnderscoreNamingPolicy();

      RescanRequestResponse resp = null;
      try {
        resp = g.fromJson(params[0], RescanRequestResponse.class);
        // Runs on the background thread and shares mDao with any loader querying it at the same
        // time.
        saveRequests(resp.rescanRequests);
      } catch (Exception e) {
        Log.e(
            LOG_TAG, "Encountered exception while parsing rescans: ", e);
      }
      // Set even when parsing or saving failed, so a later empty load is delivered as an empty
      // list, not null.
      RescanManager.setHasEverSynced(mApplication, mConfig, true);

      // Null on failure, which onPostExecute stores in mRequests and sends in the list-changed
      // event.
      return resp != null ? resp.rescanRequests : null;
    }

    @Override
    protected void onPostExecute(List<RescanRequest> result) {
      mRequests = result;
      // The end event is posted before the list-changed event, which carries the new list or null.
      mEventBus.post(new SynchronizeEndedEvent());
      mEventBus.post(new RescanRequestListChangedEvent(mRequests));
    }
  }
}
