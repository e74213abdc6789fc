/*
 * Keeps a local SQLite copy of the signed-in user's payroll line items in step with the server and
 * hands it to screens. The constructor injects dependencies, opens the database and reads the
 * last-sync time. synchronize sends an authenticated GET to /payroll through the Volley queue; on
 * success ResponseParser parses and merges the body into the database off the main thread, then
 * records sync state in SharedPreferences and posts events on the EventBus. Loader reads stored
 * rows back, and the preferences file named by the client key carries the has-synced flag and
 * last-sync time between manager and loader.
 */
package com.tordevio.app.payroll;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoMaster;
import com.tordevio.sdk.loads.dao.DaoSession;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.dao.LineItemDao;
import com.tordevio.sdk.loads.event.PayrollChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class PayrollManager {

    private static final String LOG_TAG = PayrollManager.class.getName();
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected ResourceManager mResourceManager;
    /**
     * Set by reset(); the DAO's session holds the open database that reset closes before opening a
     * new one.
     */
    protected LineItemDao mDao = null;
    @Inject protected SessionManager mSessionManager;
    @Inject protected IConfig mConfig;
    @Inject protected EventBus mEventBus;
    protected Application mApplication;
    protected List<LineItem> mLineItems;
    /**
     * Display text rebuilt by updateLastSynced; it stays "Never" until a positive timestamp exists
     * in preferences.
     */
    protected String mLastSynced = "Never";
    /**
     * Preference key for the flag that Loader checks to tell "never synced" apart from "synced but
     * empty".
     */
    protected static final String HAS_SYNCED = "HAS_SYNCED_PAYROLL";
    public static final String PAYROLL_LAST_SYNCED = "PAYROLL_LAST_SYNCED";
    /**
     * True from queueing a request until either Volley callback runs; it does not cover the
     * parsing that follows.
     */
    private boolean mSynchronizing = false;

    public PayrollManager(Application app) {
        mApplication = app;
        ((InjectingApplication) app).getObjectGraph().inject(this);
        reset();
        updateLastSynced();
    }

    public void reset() {
        // Closing the previous connection first keeps repeated resets from leaving databases open.
        if (mDao != null) {
            mDao.getSession().getDatabase().close();
        }
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        mDao = daoSession.getLineItemDao();
    }

    public void synchronize() {
        fetch();
    }

    /**
     * The loader keeps the DAO reference current at creation; a later reset replaces mDao here but
     * not in loaders already made.
     */
    public Loader createLoader(Context context, long lineItemId) {

        return new Loader(context, mConfig, mDao, lineItemId);
    }

    /**
     * True only after setLineItems or a completed ResponseParser run; rows in the database alone
     * do not count.
     */
    public boolean isLoaded() {
        return mLineItems != null;
    }

    public void setLineItems(List<LineItem> items) {

        mLineItems = items;
    }

    public String getLastSynced() {
        return mLastSynced;
    }

    protected void updateLastSynced() {
        // A stored timestamp is formatted for the device locale as a numeric date plus time; a
        // missing or zero value gives "Never".
        Date lastSynced = getLastSynced(mApplication, mConfig);
        if (lastSynced == null) {
            mLastSynced = "Never";
        } else {
            mLastSynced = DateUtils.formatDateTime(mApplication, lastSynced.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE);
        }
    }

    protected void fetch() {

        Authentication auth = mSessionManager.getAuthentication();
        // Without a session no request is sent and no event is posted, so listeners see neither
        // started nor failed.
        if (auth == null) {
            return;
        }

        String url = mConfig.getBaseUrl() + "/payroll";
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        // The token scheme uses the session's token; the remaining headers come from UserAgent.
        headers.put("Authorization", "Token token=" + auth.getToken());
        headers.put("Accept", "application/json");
        // A GET carries no form fields, so the params map stays empty.
        Map<String, String> params = new HashMap();

        mSynchronizing = true;
        Request request = new FormRequest(Method.GET, url, params, headers, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                mSynchronizing = false;
                // Parsing and database writes go to an AsyncTask so the main thread, where Volley
                // delivers responses, is not blocked.
                new ResponseParser().execute(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mSynchronizing = false;
                // Failure only posts an event; stored items and sync preferences are left as they
                // were.
                mEventBus.post(new SynchronizeFailedEvent());
            }
        });
        // 15-second timeout and one retry; Volley adds timeout times the multiplier 1 before
        // retrying, so the second attempt waits 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1f));

        // Started is posted before queueing so it reaches listeners before any callback can post
        // ended or failed.
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(request);
    }

    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
        // Each database open first lets the session manager log out when there is no valid
        // authentication.
        mSessionManager.logoutIfUnauthenticated();
        // The database name is fixed, so every reset reopens the same file.
        return new DaoMaster.DevOpenHelper(mApplication, "com.tordevio.sdk.loads", null);
    }

    protected List<LineItem> parseResponse(String response) {
        Gson gson = LineItem.createGson();
        // The body must be a JSON object whose paychecks array becomes itemList; malformed or
        // empty input throws here or in savePayroll, and ResponseParser catches it.
        LineItemContainer container = gson.fromJson(response, LineItemContainer.class);
        return container.itemList;
    }

    protected void savePayroll(List<LineItem> items) {

        // Keys are unique in the map; if the response repeats a key, the later item wins but keeps
        // the earlier item's position.
        Map<String, LineItem> itemMap = getItemMap(items);
        Map<String, LineItem> orderMap = new LinkedHashMap<>(itemMap);
        Gson gson = LineItem.createGson();
        for (LineItem dItem : mDao.loadAll()) {
            // update the stored items still present in the response, delete the rest
            if (itemMap.containsKey(dItem.getKey())) {
                LineItem item = itemMap.get(dItem.getKey());
                dItem.setLabel(item.getLabel());
                dItem.setLabelType(item.getLabelType());
                dItem.setLabelStyle(item.getLabelStyle());
                dItem.setValue(item.getValue());
                dItem.setValueType(item.getValueType());
                // Details are stored as JSON text; absent or JSON-null details are stored as null.
                dItem.setStringDetails((item.getDetails() == null || item.getDetails().isJsonNull()) ? null : gson.toJson(item.getDetails()));
                // Example: response keys a, b, c with only b already stored gives b sort order 1.
                dItem.setSortOrder(getPositionInMap(item, orderMap));
                mDao.update(dItem);
                // Removing matched keys leaves only the keys not yet in the database for the
                // insert loop. Positions are looked up in an unmodified copy of the map.
                itemMap.remove(dItem.getKey());
            } else {
                // Rows whose key is not in the response are removed, so an empty response list
                // empties the table.
                mDao.delete(dItem);
            }
        }

        // insert all remaining items
        for (LineItem uItem : itemMap.values()) {
            // Only keys new to the database reach this loop; sortOrder is not assigned to them
            // here, unlike updated rows.
            uItem.setStringDetails((uItem.getDetails() == null || uItem.getDetails().isJsonNull()) ? null : gson.toJson(uItem.getDetails()));
            mDao.insert(uItem);
        }
    }

    protected Map<String, LineItem> getItemMap(List<LineItem> items) {
        Map<String, LineItem> itemMap = new LinkedHashMap<>();
        for (LineItem item : items) {
            itemMap.put(item.getKey(), item);
        }
        return itemMap;
    }

    protected int getPositionInMap(LineItem item, Map<String, LineItem> map) {

        // Linear scan returning the zero-based index by key, or the map size when the key is
        // absent. Example: keys a, b, c give 2 for c and 3 for z.
        int i = 0;
        for (LineItem currentItem : map.values()) {
            if (currentItem.getKey().equals(item.getKey())) {
                return i;
            }
            i = i + 1;
        }
        return i;
    }

    protected static boolean hasEverSynced(Context context, IConfig config) {
        // Mode 0 is MODE_PRIVATE; naming the file after the client key gives each client
        // configuration its own flags.
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        return prefs.getBoolean(HAS_SYNCED, false);
    }

    protected static void setHasEverSynced(Context context, IConfig config, boolean hasSynced) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_SYNCED, hasSynced);
        // commit writes synchronously, so the flag is stored before this returns.
        editor.commit();
    }

    protected static void deleteHasEverSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(HAS_SYNCED);
        editor.commit();
    }

    private static void setLastSynced(Context context, IConfig config, Date value) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as epoch milliseconds; value must not be null.
        editor.putLong(PAYROLL_LAST_SYNCED, value.getTime());
        editor.commit();
    }

    public static void deleteLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PAYROLL_LAST_SYNCED);
        editor.commit();
    }

    /**
     * Get the date and time of the last payroll sync, or null if there was none.
     */
    public static Date getLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), 0);
        // 0 is the default for a missing entry, so only a positive timestamp counts as a sync.
        long t = prefs.getLong(PAYROLL_LAST_SYNCED, 0);
        if (t > 0) {
            return new Date(t);
        }
        return null;
    }

    /**
     * Parses and merges on a background thread, then updates the manager's state and posts events
     * on the main thread.
     */
    protected class ResponseParser extends AsyncTask<String, Void, List<LineItem>> {

        @Override
        protected List<LineItem> doInBackground(String... params) {
            Log.d(LOG_TAG, "Parsing LineItem list response...");
            List<LineItem> items = null;
            try {
                // If parsing throws, items stays null; if savePayroll throws, items still holds
                // the parsed list.
                items = parseResponse(params[0]);
                // save the parsed response to the DB
                savePayroll(items);
            } catch (java.lang.IllegalStateException e) {
                Log.e(LOG_TAG, "Encountered exception when saving LineItems", e);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error parsing or saving LineItems.", e);
            }

            // The flag is set whether parsing succeeded or not, so after any response Loader no
            // longer returns null for an empty table.
            PayrollManager.setHasEverSynced(mApplication, mConfig, true);

            return items;
        }

        @Override
        protected void onPostExecute(List<LineItem> items) {
            if (items != null) {
                Log.d(LOG_TAG, "Parsed " + items.size() + " LineItems.");
            } else {
                Log.w(LOG_TAG, "Null LineItems!");
                // An empty list instead of null makes isLoaded true even after a failed parse.
                items = new ArrayList<>();
            }

            // Set the items for this manager
            mLineItems = items;

            PayrollManager.setHasEverSynced(mApplication, mConfig, true);
            // Preferences are written first because updateLastSynced reads them back into
            // mLastSynced.
            PayrollManager.setLastSynced(mApplication, mConfig, new Date());

            updateLastSynced();

            // Ended comes before changed, and both after mLastSynced is updated, so listeners see
            // the new last-sync text.
            mEventBus.post(new SynchronizeEndedEvent());
            mEventBus.post(new PayrollChangedEvent());
        }

    }

    /**
     * Gson target for the response body; only the paychecks field is read and other top-level
     * fields are ignored.
     */
    private class LineItemContainer {
        @SerializedName("paychecks")
        public List<LineItem> itemList;

        public LineItemContainer() {
        }
    }

    /**
     * Loads the saved line items from the database: the item with the given id
     * if one is set, otherwise all items ordered by their sort order.
     * Delivers null while nothing has been synced yet and the database is empty.
     */
    public static class Loader extends AsyncTaskLoader<List<LineItem>> {
        protected LineItemDao mDao;
        protected IConfig mConfig;
        protected List<LineItem> mItems;
        /**
         * Result cached for redelivery by onStartLoading; null means nothing cached or nothing
         * synced yet.
         */
        protected List<LineItem> mLastLoaderResult = null;
        /**
         * Row id to load; zero or negative selects all rows.
         */
        protected long mId;

        public Loader(Context context, IConfig config, LineItemDao dao, long id) {
            super(context);
            mConfig = config;
            mDao = dao;
            mId = id;
        }

        @Override
        public List<LineItem> loadInBackground() {
            Log.d(LOG_TAG, "Reading saved LineItems from the database...");

            List<LineItem> items;
            // Example: id 7 gives a list holding at most the row with id 7; id 0 gives every row
            // ordered by sort order.
            if (mId > 0) {
                items = mDao.queryBuilder().where(LineItemDao.Properties.Id.eq(mId)).list();
            } else {
                items = mDao.queryBuilder().orderAsc(LineItemDao.Properties.SortOrder).list();
            }
            return items;
        }

        @Override
        public void deliverResult(List<LineItem> result) {
            Log.d(LOG_TAG, "Read " + result.size() + " LineItems.");
            Log.d(LOG_TAG, "Synced: " + (hasEverSynced(getContext(), mConfig)));
            // An empty table before the first sync yields null, so screens can tell "not loaded
            // yet" from "no paychecks".
            if (hasEverSynced(getContext(), mConfig) == false && result.isEmpty()) {
                Log.d(LOG_TAG, "Have not synced yet, returning null.");
                mItems = null;
                mLastLoaderResult = mItems;
            } else {
                mItems = result;
                mLastLoaderResult = mItems;
            }
            // The result is cached even while stopped, so onStartLoading can deliver it later.
            if (isStarted()) {
                super.deliverResult(mLastLoaderResult);
            }
        }

        @Override
        protected void onStartLoading() {
            // Cached data is shown at once, then forceLoad always reloads from the database.
            if (mItems != null && mLastLoaderResult != null) {
                deliverResult(mLastLoaderResult);
            }
            forceLoad();
        }
    }

}
