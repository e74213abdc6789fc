/*
 * Fetches truck data from the service, stores it in a local greenDAO table and exposes it to the
 * UI through a Loader. synchronize sends an authenticated GET through the Volley queue.
 * ResponseParser then parses and saves the reply off the main thread, records the sync in
 * SharedPreferences and posts events on the EventBus. The Loader reads the table but withholds
 * rows until a sync has been recorded, so rows from before the first sync, or after
 * destroyEverything, are not shown. The constructor runs injection before reset because opening
 * the database uses the injected SessionManager.
 */
package com.tordevio.app.mytruck;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoMaster;
import com.tordevio.sdk.loads.dao.LineItem;
import com.tordevio.sdk.loads.dao.Truck;
import com.tordevio.sdk.loads.dao.TruckDao;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.loads.event.TruckChangedEvent;
import com.tordevio.sdk.loads.event.TruckSynchronizeFailedEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/** Handle retrieving Truck information from the service and passing to the loader
 * 
 */
public class TruckManager {
    /**
     * Request timeout in milliseconds, used by the retry policy in fetch.
     */
    private static int SERVICE_TIMEOUT                      = 15000;
    private static final String LOG_TAG                     = TruckManager.class.getName();
    private static final String SERVICE_PATH                = "/truck";
    /**
     * SharedPreferences key holding the last successful sync time as epoch milliseconds.
     */
    public static final String TRUCK_LAST_SYNCED = "TRUCK_LAST_SYNCED";
    /**
     * SharedPreferences key for the flag the Loader checks before it delivers any row.
     */
    protected static final String HAS_SYNCED = "HAS_SYNCED_MYTRUCK";
             
    @Inject protected RequestQueue            mRequestQueue;
    @Inject protected EventBus                mEventBus;
    @Inject protected SessionManager          mSessionManager;
    @Inject protected IConfig                 mConfig;
    
    protected TruckDao                        mDao                = null;
    /**
     * Set by setTruck and by ResponseParser after each response, including to null when parsing
     * failed; isLoaded reads it.
     */
    protected Truck                           mTruck;
    protected Application                     mApplication;
    /**
     * Display text for the last sync time; it stays "Never" until a time has been stored.
     */
    protected String                          mLastSynced         = "Never";
    
    public TruckManager(Application app) {
        mApplication = app;
        ((InjectingApplication) mApplication).getObjectGraph().inject(this);
        reset();
        updateLastSynced();
    }
    
    public void reset() {
        // Closes the previous database before a new helper is opened. If opening then fails, the
        // warning is logged and mDao keeps its earlier value, which is null on the first call.
        if (mDao != null) {
            mDao.getSession().getDatabase().close();
        }
        
        try {
            mDao = new DaoMaster(getDatabaseHelper().getWritableDatabase()).newSession().getTruckDao();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error in reset() for TruckManager: " + e.getMessage());
        }
    }
    
    public void synchronize() {
        fetch();
    }
    
    public Loader createLoader(Context ctxt, Long id) {
        // The loader keeps the DAO current at this call; a later reset replaces mDao here but not
        // inside loaders already created.
        return new Loader(ctxt, mConfig, mDao, id);
    }
    
    public void destroyEverything() {
        // Drops and recreates every table, with the if-exists and if-not-exists flags set so
        // missing tables don't throw. Clearing both preferences then makes the Loader withhold
        // data again until the next sync.
        DaoMaster.dropAllTables(mDao.getDatabase(), true);
        DaoMaster.createAllTables(mDao.getDatabase(), true);

        deleteHasEverSynced(mApplication, mConfig);
        deleteLastSynced(mApplication, mConfig);
    }
    
    public boolean isLoaded() {
        return (mTruck != null);
    }
    
    public void setTruck(Truck truck) {
        mTruck = truck;
    }
    
    public String getLastSynced() {
        return mLastSynced;
    }
    
    protected void updateLastSynced() {
        Date lastSynced = getLastSynced(mApplication, mConfig);
        mLastSynced = "Never";
        if (lastSynced != null) {
            // Formats the stored time as a numeric date plus time in the device's locale.
            mLastSynced = DateUtils.formatDateTime(mApplication, lastSynced.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
        }
    }
    
    protected void fetch() {
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        // The token is read at call time, so a session that changes between syncs is picked up.
        headers.put("Authorization", "Token token=" +  mSessionManager.getAuthentication().getToken());
        headers.put("Accept", "application/json");
        
        Listener<String> listener = new Listener<String>() {
            public void onResponse(String response) {
                Log.d(LOG_TAG, "Truck service response: " + response);
                new ResponseParser().execute(response);
            }
        };
        
        ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(LOG_TAG, "Error from truck service: " + error.getMessage());
                // Only failures post this event; no SynchronizeEndedEvent follows on this path.
                mEventBus.post(new TruckSynchronizeFailedEvent());
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        FormRequest request = new FormRequest(Method.GET, mConfig.getBaseUrl() + SERVICE_PATH, params, headers, listener, errorListener);
        // Allows one retry, each attempt limited to 15000 ms, with Volley's default backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(SERVICE_TIMEOUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        // Posted before the request is queued, so listeners see the start before any response can
        // arrive.
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(request);
    }
    
    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
        // Runs before every database open, including the one in the constructor via reset.
        mSessionManager.logoutIfUnauthenticated();
        return new DaoMaster.DevOpenHelper(mApplication, "com.tordevio.sdk.loads", null);
    }
    
    protected Truck parseResponse(String response) {
        // Uses the same Gson setup as line items, so parsing here and location serialisation in
        // saveTruck agree.
        Gson gson = LineItem.createGson();
        return gson.fromJson(response, Truck.class);
    }
    
    /**
     * Save a truck to the database
     */
    protected void saveTruck(Truck truck) {
        Gson gson = LineItem.createGson();
        List<Truck> dbList = mDao.loadAll();
        
        // When rows already exist, each one is overwritten with the incoming summary, name and
        // location, and keeps its own id. With two stored rows, both end up holding the same
        // incoming data. A null incoming truck instead deletes every row.
        if (dbList != null && dbList.size() > 0) {
            for (Truck truckDb : dbList) {
                if (truck != null) {
                    // Update the info but keep the ID the same
                    truckDb.setSummary(truck.getSummary());
                    truckDb.setName(truck.getName());
                    // A missing location and a JSON null location are both stored as a null column
                    // rather than the text "null".
                    truckDb.setLocationStr(truck.getLocation() != null && !truck.getLocation().isJsonNull() ?
                            gson.toJson(truck.getLocation()) : null);
                    mDao.update(truckDb);
                    // Having the truck in the identity scope keeps loaders from seeing the changed data
                    mDao.unload(truckDb.getId());
                    
                } else {
                    mDao.delete(truckDb);
                }
            }
            
        }
        else {
            // When the table is empty, the parsed truck itself is inserted, with its location
            // first turned into a JSON string.
            truck.setLocationStr(truck.getLocation() != null && !truck.getLocation().isJsonNull() ?
                    gson.toJson(truck.getLocation()): null);
            mDao.insert(truck);
        }
    }
    
    /**
     * @return true if a truck sync has successfully happened
     */
    protected static boolean hasEverSynced(Context ctxt, IConfig config) {
        // Preferences are kept in a file named by the client key; the flag defaults to false when
        // absent.
        return ctxt.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE).getBoolean(HAS_SYNCED, false);
    }
    
    /**
     * Store whether or not a truck sync has successfully happened
     */
    protected static void setHasEverSynced(Context ctxt, IConfig config, boolean hasSynced) {
        SharedPreferences prefs = ctxt.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_SYNCED, hasSynced);
        editor.commit();
    }
    
    /**
     * Clear out the preference that tracks whether or not a truck sync has successfully happened.
     */
    protected static void deleteHasEverSynced(Context ctxt, IConfig config) {
        SharedPreferences prefs = ctxt.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(HAS_SYNCED);
        editor.commit();
    }
    
    private static void setLastSynced(Context ctxt, IConfig config, Date date) {
        SharedPreferences prefs = ctxt.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TRUCK_LAST_SYNCED, date.getTime());
        editor.commit();
    }
    
    public static void deleteLastSynced(Context ctxt, IConfig config) {
        SharedPreferences prefs = ctxt.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(TRUCK_LAST_SYNCED);
        editor.commit();
    }
    
    public static Date getLastSynced(Context ctxt, IConfig config) {
        SharedPreferences prefs = ctxt.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        // A stored value of 0 or below counts as never synced and returns null.
        long millis = prefs.getLong(TRUCK_LAST_SYNCED, 0);
        if (millis > 0) {
            return new Date(millis);    
        }
        return null;
    }

    /**
     * An AsyncTask runs only once, so fetch creates a new parser for each response, and mSaved
     * starts false each time.
     */
    protected class ResponseParser extends AsyncTask<String, Void, Truck> {
        private boolean mSaved = false;

        /**
         * The flag is set only when parsing and saving finished; a failed parse leaves stale rows
         * hidden and returns a null truck.
         */
        protected Truck doInBackground(String... response) {
            Log.d(LOG_TAG, "Parsing Truck response: " + response);
            Truck truck = null;
            try {
                // If parsing succeeds but saveTruck throws, the returned truck is non-null while
                // mSaved stays false. onPostExecute then sets mTruck without updating the sync
                // time.
                truck = parseResponse(response[0]);
                Log.d(LOG_TAG, "Truck parsed.");
                saveTruck(truck);
                mSaved = true;
                setHasEverSynced(mApplication, mConfig, true);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "Encountered exception when saving Truck", e);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error parsing or saving Truck.", e);
            }
            return truck;
        }

        @Override
        protected void onPostExecute(Truck result) {
            if (result != null) {
                Log.d(LOG_TAG, "Parsed Truck.");
            } else {
                Log.w(LOG_TAG, "Null Truck!");
            }
            
            // Runs on the main thread. It records the sync time only when the save finished, then
            // posts the end and change events so listeners re-read the data.
            mTruck = result;
            // Repeats the flag write from doInBackground, then stores the current time and
            // refreshes the display string.
            if (mSaved) {
                setHasEverSynced(mApplication, mConfig, true);
                setLastSynced(mApplication, mConfig, new Date());
                updateLastSynced();
            }
            mEventBus.post(new SynchronizeEndedEvent());
            // Both events are posted whether or not the save succeeded.
            mEventBus.post(new TruckChangedEvent());           
        }
    }
    

    
    /**
     * Reads one truck from the local table. The manager's sync flag controls whether the loader
     * delivers it or null.
     */
    public static class Loader extends AsyncTaskLoader<Truck> {
        protected Truck mTruck;
        protected IConfig mConfig;
        protected TruckDao mDao;
        protected long mId;
        protected Truck mLastLoaderResult                   = null;
        
        public Loader(Context ctxt, IConfig config, TruckDao dao, long id) {
            super(ctxt);
            mConfig = config;
            mDao = dao;
            mId = id;
        }
        
        @Override
        public Truck loadInBackground() {
            List<Truck> list;
            Log.d(LOG_TAG, "Reading saved Truck from the database...");
            
            if (mDao == null) {
                return null;
            }

            // A positive id selects that row. Zero or below takes the first row of the whole
            // table, so id 0 returns whichever truck comes back first.
            if (mId > 0) {
                list = mDao.queryBuilder()
                        .where(TruckDao.Properties.Id.eq(mId))
                        .list();
            }
            else {
                list = mDao.queryBuilder()
                        .list();
            }
            
            if (list != null && list.size() > 0) {
                return list.get(0);
            } else {
                return null;
            }
        }
        
        @Override
        public void deliverResult(Truck data) {
            // Non-null data is replaced by null until a sync has been recorded. The value actually
            // delivered is cached for onStartLoading.
            if (!hasEverSynced(getContext(), mConfig) && (data != null)) {
                Log.d(LOG_TAG, "Have not synced Truck yet, returning null.");
                mLastLoaderResult = mTruck = null;
            } else {
                mLastLoaderResult = mTruck = data;
            }
            if (isStarted()) {
                // While the loader is stopped, the result is only cached; it is delivered on the
                // next start.
                super.deliverResult(mLastLoaderResult);
            }
        }
        
        @Override
        protected void onStartLoading() {
            // Hands the cached truck to the UI at once, and the forced load that follows reloads
            // from the database.
            if (mTruck != null && (mLastLoaderResult != null)) {
                deliverResult(mLastLoaderResult);
            }
            
            // Always force here since this will catch the update of the Truck
            // If we don't have a Truck, loadInBackground will return null
            forceLoad();
        }     
    }
}
