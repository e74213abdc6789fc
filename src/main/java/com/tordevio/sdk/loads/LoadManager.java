/*
 * Keeps a local copy of the user's loads in step with the server and serves it to the app.
 * synchronize sends an authenticated GET for the load list. ResponseParser then parses it off the
 * main thread, and saveLoads merges it into the LoadDao table, keeping local stop state, skipping
 * loads with pending workflows, deleting loads the server dropped and applying offline changes.
 * The merged list is published in mLoads along with sync-time preferences and bus events. Loader
 * reads the same table for screens, and updateLoad writes single edits to both the cache and the
 * table.
 */
package com.tordevio.sdk.loads;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.tordevio.app.Prefs;
import com.tordevio.app.loads.workflow.WorkflowAnalyzer;
import com.tordevio.app.loads.workflow.WorkflowErrorLogger;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoMaster;
import com.tordevio.sdk.loads.dao.DaoMaster.DevOpenHelper;
import com.tordevio.sdk.loads.dao.DaoSession;
import com.tordevio.sdk.loads.dao.LoadDao;
import com.tordevio.sdk.loads.dao.WorkflowAction;
import com.tordevio.sdk.loads.dao.WorkflowActionDao;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.messaging.dao.Workflow;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.common.collect.Lists;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class LoadManager {
  private static final String LOG_TAG = LoadManager.class.getName();
  /**
   * Sent as the version parameter of the Accept media type in fetch.
   */
  protected static final int LOAD_SERVICE_VERSION = 5;
  /**
   * Shared across all instances and built lazily by createGson.
   */
  protected static Gson mGson;

  // Storing values in SharedPreferenes
  protected static final String LOADS_LAST_SYNCED = "LOADS_LAST_SYNCED";
  /**
   * Both keys live in the preferences file named by config.getClientKey().
   */
  protected static final String HAS_SYNCED = "HAS_SYNCED";

  @Inject protected ConversationManager mConversationManager;
  @Inject protected EventBus mEventBus;
  @Inject protected IConfig mConfig;
  @Inject protected RequestQueue mRequestQueue;
  @Inject protected ResourceManager mResourceManager;
  @Inject protected SessionManager mSessionManager;

  protected Application mApplication;
  /**
   * reset replaces these DAOs. A Loader keeps the LoadDao it was created with.
   */
  protected LoadDao mDao = null;
  protected WorkflowActionDao mWFDao = null;
  /**
   * Display text built by updateLastSynced. It stays "Never" while no sync time is stored.
   */
  protected String mLastSynced = "Never";
  /**
   * Regex matching any current order number as a whole word. It is null until a parse yields at
   * least one load.
   */
  protected Pattern mLinkPattern;

  /**
   * List of all loads. If this list is null the loads have never been downloaded. If the list
   * exists but is empty then the request has been initiated, completed, and there are no loads.
   */
  protected List<Load> mLoads;

  /**
   * Maps a script URL to its body. A null value means the URL is known but no body has arrived
   * yet, so getJavascript returns null both for unknown URLs and for pending ones.
   */
  private Map<String, String> mServerJS = new HashMap<>();

  /**
   * Set when fetch queues a request and cleared on response, error, reset or a deferred transform.
   */
  private boolean inFlight;

  public LoadManager(Application app) {
    super();
    // Injection must come before reset, because getDatabaseHelper uses mSessionManager and
    // updateLastSynced uses mConfig.
    mApplication = app;
    ((InjectingApplication) mApplication).getObjectGraph().inject(this);

    reset();

    // Read the last time we synced.
    updateLastSynced();
  }

  /**
   * Reopens the load database and rebuilds both DAOs from one new session.
   */
  public void reset() {
    Log.d(LOG_TAG, "LoadManager.reset()");

    if (mDao != null) {
      // Closes the previous session's database before a new helper opens it again.
      mDao.getSession().getDatabase().close();
    }
    DaoMaster mDaoMaster = new DaoMaster(getDatabaseHelper().getWritableDatabase());
    DaoSession mDaoSession = mDaoMaster.newSession();
    mDao = mDaoSession.getLoadDao();
    mWFDao = mDaoSession.getWorkflowActionDao();
    inFlight = false;
  }

  /** Update the EDAO based on what's on the server. */
  public void synchronize() {
    // Returns immediately. The outcome arrives as SynchronizeStarted, SynchronizeEnded or
    // SynchronizeFailed events, or nothing at all when not authenticated.
    fetch();
  }

  /**
   * With this overload the Loader filters on the Active column. The overload below leaves the
   * filter null, so every row is read.
   */
  public Loader createLoader(Context context, boolean active) {
    return new Loader(context, mConfig, mDao, active);
  }

  public Loader createLoader(Context context) {
    return new Loader(context, mConfig, mDao);
  }

  /**
   * Dropping and recreating the tables empties the store. Clearing both preferences makes Loader
   * treat an empty table as never synced again. mLoads is left as it is.
   */
  public void destroyEverything() {
    DaoMaster.dropAllTables(mDao.getDatabase(), true);
    DaoMaster.createAllTables(mDao.getDatabase(), true);
    deleteHasEverSynced(mApplication, mConfig);
    deleteLastSynced(mApplication, mConfig);
  }

  /**
   * Get the List of loads. This will return null until {@link #fetch()} is called, and a result is
   * returned from the server.
   */
  public List<Load> getLoads() {
    return mLoads;
  }

  /** Get a single load. Return null if there is no load with that ID. */
  public Load getLoad(String id) {
    // Linear scan of the in-memory list. It returns null before the first successful sync.
    if (mLoads != null) {
      for (Load load : mLoads) {
        if (load.getId().equals(id)) {
          return load;
        }
      }
    }

    return null;
  }

  public boolean isLoaded() {
    return mLoads != null;
  }

  /**
   * When several loads share an order number, the one with the latest dispatch wins and loads
   * without a dispatch sort last. Example: dispatches 11:00, null, 9:00 sort to 11:00, 9:00, null,
   * so the 11:00 load is returned.
   */
  public Load getLoadByOrderNumber(String orderNumber) {
    if (mLoads != null) {
      List<Load> filteredLoads = new ArrayList<Load>();
      for (Load load : mLoads) {
        if (load.getOrderNumber().equals(orderNumber)) {
          filteredLoads.add(load);
        }
      }

      if (!filteredLoads.isEmpty()) {
        Collections.sort(
            filteredLoads,
            new Comparator<Load>() {
              @Override
              public int compare(Load load1, Load load2) {
                if (load1.getDispatch() == null && load2.getDispatch() == null) {
                  return 0;
                } else if (load2.getDispatch() == null) {
                  return -1;
                } else if (load1.getDispatch() == null) {
                  return 1;
                }
                // Arguments are reversed so dispatches sort newest first.
                return load2.getDispatch().compareTo(load1.getDispatch());
              }
            });
        return filteredLoads.get(0);
      }
    }

    return null;
  }

  public Load getFirstLoad() {
    Gson gson = createGson();
    // Reads the database rather than mLoads. It returns the active load with the lowest sort
    // order, or null if no row is active.
    List<com.tordevio.sdk.loads.dao.Load> loads =
        mDao.queryBuilder()
            .where(LoadDao.Properties.Active.eq(true))
            .orderAsc(LoadDao.Properties.SortOrder)
            .limit(1)
            .list();
    if (loads.isEmpty()) {
      return null;
    }
    com.tordevio.sdk.loads.dao.Load loadDao = loads.get(0);
    return loadDao.getLoad(gson);
  }

  /**
   * Returns the first cached load whose current flag is set, or null.
   */
  public Load getCurrentLoad() {
    if (mLoads != null) {
      for (Load load : mLoads) {
        if (load.getCurrent()) {
          return load;
        }
      }
    }
    return null;
  }

  /**
   * Get the last time the manager successfully synchronized loads from the server. Return "Never"
   * if it has not.
   */
  public String getLastSynced() {
    return mLastSynced;
  }

  public Pattern getLoadLinkPattern() {
    return mLinkPattern;
  }

  /**
   * Dates use four fractional-second digits plus a zone offset. Field names map to lower snake
   * case, so a field loadList reads the JSON key "load_list".
   */
  public static Gson createGson() {
    if (mGson == null) {
      GsonBuilder gsonBuilder = new GsonBuilder();
      gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
      gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
      mGson = gsonBuilder.create();
    }
    return mGson;
  }

  /**
   * Shape of the server response: a top-level object whose "load_list" array becomes loadList.
   */
  private class LoadsContainer {
    public List<Load> loadList;

    public LoadsContainer() {}
  }

  protected void updateLastSynced() {
    Date last = LoadManager.getLastSynced(mApplication, mConfig);
    mLastSynced = "Never";
    // A missing or zero stored time leaves the text as "Never".
    if (last != null)
      mLastSynced =
          DateUtils.formatDateTime(
              mApplication,
              last.getTime(),
              DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
  }

  /**
   * doInBackground parses, saves and builds the link pattern on a worker thread. Any exception
   * there becomes a null result, which onPostExecute reports as a failed sync on the main thread.
   */
  protected class ResponseParser extends AsyncTask<String, Void, List<Load>> {
    @Override
    @SuppressWarnings("unchecked")
    protected List<Load> doInBackground(String... params) {
      List<Load> loads = null;
      try {
        loads = parseResponse(params[0]);
        // saveLoads returns the list with offline changes applied, and that list replaces the
        // parsed one for the pattern and the cache.
        loads = saveLoads(loads);
        mLinkPattern = createLoadLinkPattern(loads);
      } catch (IllegalStateException e) {
        Log.e(LOG_TAG, "Encountered exception when saving loads", e);
        loads = null;
      } catch (Exception e) {
        Log.e(LOG_TAG, "Error parsing or saving loads.", e);
        loads = null;
      }

      return loads;
    }

    @Override
    protected void onPostExecute(List<Load> loads) {
      // On failure no preferences change and mLoads keeps its previous list.
      if (loads != null) {
        Log.d(LOG_TAG, "Parsed " + loads.size() + " loads.");
      } else {
        Log.w(LOG_TAG, "Null loads!");
        mEventBus.post(new SynchronizeFailedEvent());
        return;
      }

      for (Load load : loads) {
        if (Strings.isValid(load.getRouteAnalysisJavascriptUrl())) {
          // Adds a URL only when absent, so a body already downloaded is not reset to null.
          if (!mServerJS.containsKey(load.getRouteAnalysisJavascriptUrl())) {
            mServerJS.put(load.getRouteAnalysisJavascriptUrl(), null);
          }
        }

        if (Strings.isValid(load.getOfflineWorkflowJavascriptUrl())) {
          if (!mServerJS.containsKey(load.getOfflineWorkflowJavascriptUrl())) {
            mServerJS.put(load.getOfflineWorkflowJavascriptUrl(), null);
          }
        }
      }

      // Every known URL is requested again on each sync, including those of loads no longer
      // listed. A successful response overwrites the stored body.
      for (String url : mServerJS.keySet()) {
        fetchJavascript(url, mServerJS);
      }

      // Set sync date in preferences
      setHasEverSynced(mApplication, mConfig, true);
      setLastSynced(mApplication, mConfig, new Date());
      updateLastSynced();

      // The cache is assigned before the events are posted, so subscribers calling getLoads see
      // the new list.
      mLoads = loads;
      mEventBus.post(new SynchronizeEndedEvent());
      mEventBus.post(new LoadListChangedEvent());
    }
  }

  protected void fetch() {
    // Returns without posting any event when there is no session or authentication.
    if (mSessionManager == null || mSessionManager.getAuthentication() == null) {
      Log.d(LOG_TAG, "Not authenticated.");
      return;
    }

    // Volley calls listeners on the main thread, so parsing and database work are handed to an
    // AsyncTask.
    Listener<String> listener =
        response -> {
          inFlight = false;
          ResponseParser parser = new ResponseParser();
          parser.execute(response);
        };

    ErrorListener errorListener =
        error -> {
          inFlight = false;
          Log.d(LOG_TAG, "Failed fetching loads: " + error.getMessage());
          mEventBus.post(new SynchronizeFailedEvent());
        };

    Map<String, String> headers = UserAgent.createHeaders(mConfig);
    // The token comes from the current authentication and is sent as "Token token=<value>".
    headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
    headers.put(
        "Accept", "application/vnd.com.tordevio.loads+json; version=" + LOAD_SERVICE_VERSION);

    String url = mConfig.getBaseUrl() + "/loads";

    Log.d(LOG_TAG, "Requesting loads from: " + url);
    Map<String, String> postParams = new HashMap<String, String>();
    FormRequest req =
        new FormRequest(Method.GET, url, postParams, headers, listener, errorListener);
    // 30-second timeout with Volley's default retry count. A backoff multiplier of 1 keeps the
    // timeout from growing between retries.
    req.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));

    inFlight = true;
    // The started event is posted before the request is queued.
    mEventBus.post(new SynchronizeStartedEvent());
    mRequestQueue.add(req);
  }

  /**
   * A successful response stores the body under url in urlMap. An error is only logged and leaves
   * the value null.
   */
  private void fetchJavascript(final String url, final Map<String, String> urlMap) {
    if (mSessionManager == null || mSessionManager.getAuthentication() == null) {
      Log.d(LOG_TAG, "Not authenticated.");
      return;
    }

    if (url == null) {
      Log.w(LOG_TAG, "Load is null, cannot fetch routeAnalysisJavascript");
      return;
    }

    Listener<String> listener =
        response -> {
          urlMap.put(url, response);
        };

    ErrorListener error =
        response -> {
          Log.d(LOG_TAG, "Got error: " + response.toString());
        };
    Log.d(LOG_TAG, "Requesting js from: " + url);
    StringRequest req =
        new StringRequest(Method.GET, url, listener, error) {
          @Override
          public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = UserAgent.createHeaders(mConfig);
            headers.put(
                "Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
            headers.put("Accept", "application/json");
            return headers;
          }
        };

    req.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1));
    mRequestQueue.add(req);
  }

  public String getJavascript(String url) {
    return mServerJS.get(url);
  }

  protected DevOpenHelper getDatabaseHelper() {
    // The session check runs before the database opens. The database name is the package of the
    // runtime class, so a subclass in another package uses a different database.
    mSessionManager.logoutIfUnauthenticated();
    return new DevOpenHelper(mApplication, this.getClass().getPackage().getName(), null);
  }

  protected List<Load> parseResponse(String response) {
    // Gson returns null for a null body. A missing "load_list" key leaves loadList null. Either
    // way the exception that follows is caught in ResponseParser.
    LoadsContainer loadsContainer = createGson().fromJson(response, LoadsContainer.class);
    return loadsContainer.loadList;
  }

  /**
   * Converts a list of {@link Load Loads} to the list of {@link com.tordevio.sdk.loads.dao.Load
   * EDAO loads} and saves them to the database.
   *
   * @param loads The list of loads to store.
   */
  protected List<Load> saveLoads(List<Load> loads) {
    // Walks every stored row once against a map of incoming loads keyed by id. Matched rows are
    // updated or kept, unmatched rows are deleted, and whatever remains in the map is inserted as
    // new. Server JSON and the transformed JSON are stored separately, so offline changes can be
    // reapplied later.
    long start = System.currentTimeMillis();

    Map<String, Load> loadMap = getLoadMap(loads);
    Gson gson = createGson();
    List<Load> transformed = new ArrayList<>();
    List<Workflow> graphs = mConversationManager.allWorkflowGraphs();
    List<LoadChange> offlineChanges = mConversationManager.allLoadChanges();

    for (com.tordevio.sdk.loads.dao.Load dao : mDao.loadAll()) {
      if (loadMap.containsKey(dao.getLoadNumber())) {
        Load load = loadMap.get(dao.getLoadNumber());
        // Stop state is copied first, so the pending-workflow check below reflects the stored
        // copy's flag rather than the server's.
        transferStopState(load, dao);

        if (load.hasPendingWorkflows()) {
          Log.d(LOG_TAG, "Load has pending workflows or edits, skipping save...");
          // The stored version is kept and the row is left untouched, so the server version is
          // discarded for this sync.
          transformed.add(dao.getLoad(gson));

        } else {
          Load xfrmLoad = transformLoad(load, offlineChanges, graphs);
          transformed.add(xfrmLoad);

          // Json holds the transformed load and ServerJson the raw server load.
          dao.setJson(gson.toJson(xfrmLoad));
          dao.setServerJson(gson.toJson(load));
          dao.setLastUpdated(new Date());
          dao.setActive(load.getActive());
          dao.setSortOrder(load.getSort());
          mDao.update(dao);
        }

        // Removing the match leaves only loads with no stored row in the map.
        loadMap.remove(dao.getLoadNumber());
      } else {
        // Get rid of loads not in the passed load collection
        mDao.delete(dao);
        // One deletion event is posted per stored load the server no longer returns.
        mEventBus.post(new LoadDeletedEvent(dao.getLoadNumber()));
      }
    }

    for (Load load : loadMap.values()) {
      Load xfrmLoad = transformLoad(load, offlineChanges, graphs);
      transformed.add(xfrmLoad);

      com.tordevio.sdk.loads.dao.Load dao = new com.tordevio.sdk.loads.dao.Load();
      dao.setLastUpdated(new Date());
      dao.setJson(gson.toJson(xfrmLoad));
      dao.setServerJson(gson.toJson(load));
      // New rows are keyed by the load's id, the same value matched against getLoadNumber above.
      dao.setLoadNumber(load.getId());
      dao.setActive(load.getActive());
      dao.setSortOrder(load.getSort());
      mDao.insert(dao);
    }

    long elapsed = System.currentTimeMillis() - start;
    Log.d(LOG_TAG, "Time to save loads: " + elapsed / 1000.0f);

    // Collects the icon variant for the screen density from the actions on each load, its
    // consignee, shipper and stops. The set drops duplicates, so each resource is requested once.
    final Set set = new HashSet<>();

    final Resources resources = mApplication.getResources();
    final DisplayMetrics metrics = resources.getDisplayMetrics();
    final int density = metrics.densityDpi;
    for (Load load : loads) {
      if (load.getActions() != null) {
        for (Action action : load.getActions()) {
          if (action.getIcon() != null) {
            set.add(action.getIcon().forDensity(density));
          }
        }
      }
      if (load.getConsignee() != null && load.getConsignee().getActions() != null) {
        for (Action action : load.getConsignee().getActions()) {
          if (action.getIcon() != null) {
            set.add(action.getIcon().forDensity(density));
          }
        }
      }
      if (load.getShipper() != null && load.getShipper().getActions() != null) {
        for (Action action : load.getShipper().getActions()) {
          if (action.getIcon() != null) {
            set.add(action.getIcon().forDensity(density));
          }
        }
      }
      if (load.getStops() != null) {
        for (Stop stop : load.getStops()) {
          if (stop.getActions() != null) {
            for (Action action : stop.getActions()) {
              if (action.getIcon() != null) {
                set.add(action.getIcon().forDensity(density));
              }
            }
          }
        }
      }
    }

    mResourceManager.load(Lists.newArrayList(set));

    return transformed;
  }

  private Pattern createLoadLinkPattern(List<Load> loads) {
    if (loads == null || loads.size() == 0) {
      Log.d(LOG_TAG, "Cannot build REGEX, loads are null...");
      return null;
    }

    // Example: order numbers A1 and B2 produce \b(A1|B2)\b. Order numbers are inserted as written.
    StringBuilder buf = new StringBuilder();
    buf.append("\\b(");
    for (Load l : loads) {
      buf.append(l.getOrderNumber() + "|");
    }
    // Drops the trailing "|" left after the last order number.
    buf.setLength(buf.length() - 1);
    buf.append(")\\b");

    Pattern compiled = Pattern.compile(buf.toString());
    return compiled;
  }

  @SuppressLint("StaticFieldLeak")
  public void updateLoad(Load load) {
    int index = -1;

    for (int i = 0; mLoads != null && i < mLoads.size(); i++) {
      if (mLoads.get(i).getId().equals(load.getId())) {
        index = i;
        break;
      }
    }

    if (index > -1) {
      mLoads.set(index, load);
      Log.d(LOG_TAG, "Replacing load in cache at index: " + index);

    } else {
      Log.d(LOG_TAG, "Did not find load in cache...");
    }

    final Gson gson = createGson();

    AsyncTask<Void, Void, Void> task =
        new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            for (com.tordevio.sdk.loads.dao.Load dao : mDao.loadAll()) {
              if (!dao.getLoadNumber().equals(load.getId())) {
                continue;
              }

              Log.d(LOG_TAG, "Updating Load in database.");
              dao.setLastUpdated(new Date());
              dao.setJson(gson.toJson(load));
              mDao.update(dao);
              break;
            }
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(LOG_TAG, "Finished updating load in database.");
          }
        };

    task.execute();
  }

  /**
   * Pairs the loads read by Loader with whether inactive loads were filtered out.
   */
  public static class LoaderResult {
    protected List<Load> mLoads;
    protected boolean mHidingNonActiveLoads;

    public LoaderResult(List<Load> loads, boolean hiding) {
      mLoads = loads;
      mHidingNonActiveLoads = hiding;
    }

    public List<Load> getLoads() {
      return mLoads;
    }

    public boolean isHidingNonActiveLoads() {
      return mHidingNonActiveLoads;
    }
  }

  /**
   * Reads loads from the database for a screen and caches the last result, so a restart can show
   * it at once.
   */
  public static class Loader extends AsyncTaskLoader<LoaderResult> {

    protected List<Load> mLoads;
    protected LoaderResult mLastLoaderResult = null;
    protected LoadDao mDao;
    protected IConfig mConfig;
    /**
     * Null means no Active filter. True or false reads only rows with that Active value.
     */
    protected Boolean mActiveLoads;

    public Loader(Context context, IConfig config, LoadDao dao) {
      super(context);
      mConfig = config;
      mDao = dao;
    }

    public Loader(Context context, IConfig config, LoadDao dao, boolean active) {
      super(context);
      mConfig = config;
      mDao = dao;
      mActiveLoads = active;
    }

    @Override
    public LoaderResult loadInBackground() {
      List<Load> loads = new ArrayList<Load>();
      boolean hiding = false;

      // Any failure is logged and returns whatever list was built so far, at least an empty one,
      // never null.
      try {
        List<com.tordevio.sdk.loads.dao.Load> result;
        if (mActiveLoads != null) {
          result =
              mDao.queryBuilder()
                  .where(LoadDao.Properties.Active.eq(mActiveLoads))
                  .orderAsc(LoadDao.Properties.SortOrder)
                  .list();
        } else {
          result = mDao.queryBuilder().orderAsc(LoadDao.Properties.SortOrder).list();
        }

        loads = new ArrayList<Load>(result.size());
        Gson gson = createGson();
        for (com.tordevio.sdk.loads.dao.Load dao : result) {
          loads.add(dao.getLoad(gson));
        }

        // hiding is set only when reading active loads while at least one inactive row exists.
        if (mActiveLoads != null && mActiveLoads) {
          long count = mDao.queryBuilder().where(LoadDao.Properties.Active.eq(false)).count();
          if (count > 0) {
            hiding = true;
          }
        }
      } catch (Exception e) {
        Log.w(LOG_TAG, "Error looking up loads from db: " + e.getMessage());
      }

      return new LoaderResult(loads, hiding);
    }

    @Override
    public void deliverResult(LoaderResult data) {
      Log.d(LOG_TAG, "Read " + data.getLoads().size() + " loads.");
      // Before any successful sync, an empty table is reported as null loads. Screens can then
      // tell "never downloaded" apart from "no loads".
      if (!hasEverSynced(getContext(), mConfig) && data.getLoads().isEmpty()) {
        mLoads = null;
        mLastLoaderResult = new LoaderResult(mLoads, data.isHidingNonActiveLoads());
      } else {
        mLoads = data.getLoads();
        mLastLoaderResult = data;
      }

      // The result is kept even when the loader is stopped, and onStartLoading delivers it later.
      if (isStarted()) {
        super.deliverResult(mLastLoaderResult);
      }
    }

    @Override
    protected void onStartLoading() {
      // Start with stored results
      if (mLoads != null && mLastLoaderResult != null) {
        deliverResult(mLastLoaderResult);
      }

      // Reload if content has changed or not available
      if (takeContentChanged() || mLoads == null) {
        forceLoad();
      }
    }
  }

  // Map for storing loads by Load Reference
  protected Map<String, Load> getLoadMap(List<Load> loads) {
    // If two loads share an id, the later one in the list wins.
    Map<String, Load> loadsMap = new HashMap<>();
    for (Load load : loads) {
      loadsMap.put(load.getId(), load);
    }

    return loadsMap;
  }

  private void transferStopState(Load load, com.tordevio.sdk.loads.dao.Load daoLoad) {
    // Decodes the stored JSON so its local state can be copied onto the incoming load.
    Gson gson = createGson();
    Load copy = daoLoad.getLoad(gson);
    transferStopState(load, copy);
  }

  public void transferStopState(Load load, Load fromLoad) {
    // Copies local state from fromLoad onto load: triggered action, pending flags, and per stop
    // the expanded and weather flags, weather data, routes and triggered action. Consignee and
    // shipper are copied only when both sides have them. Stops are matched by stop number, and a
    // stop missing from fromLoad keeps its own values.
    if (fromLoad.getActionTriggered() != null) {
      Log.d(LOG_TAG, "Transfer action triggered on load: " + fromLoad.getActionTriggered());
    }

    load.setActionTriggered(fromLoad.getActionTriggered());
    load.setHasPendingWorkflows(fromLoad.hasPendingWorkflows());
    load.setHasEditLocations(fromLoad.hasEditLocations());

    if (load.consignee != null && fromLoad.consignee != null) {
      load.consignee.setExpanded(fromLoad.consignee.isExpanded());
      load.consignee.setShowWeather(fromLoad.consignee.isShowWeather());
      load.consignee.setWeatherData(fromLoad.consignee.getWeatherData());
      load.consignee.setRoutes(fromLoad.consignee.getRoutes());
      load.consignee.setActionTriggered(fromLoad.consignee.getActionTriggered());
    }

    if (load.shipper != null && fromLoad.shipper != null) {
      load.shipper.setExpanded(fromLoad.shipper.isExpanded());
      load.shipper.setShowWeather(fromLoad.shipper.isShowWeather());
      load.shipper.setWeatherData(fromLoad.shipper.getWeatherData());
      load.shipper.setRoutes(fromLoad.shipper.getRoutes());
      load.shipper.setActionTriggered(fromLoad.shipper.getActionTriggered());
    }

    if (load.getStops() != null && fromLoad.getStops() != null) {
      for (Stop stop : load.getStops()) {
        Stop curStop = fromLoad.getStop(stop.getStopNumber());
        if (curStop != null) {
          stop.setExpanded(curStop.isExpanded());
          stop.setShowWeather(curStop.isShowWeather());
          stop.setWeatherData(curStop.getWeatherData());
          stop.setRoutes(curStop.getRoutes());
          stop.setActionTriggered(curStop.getActionTriggered());
        }
      }
    }
  }

  public String serializeLoad(Load load) {
    Gson gson = createGson();
    return gson.toJson(load);
  }

  protected static boolean hasEverSynced(Context context, IConfig config) {
    // commit writes to storage synchronously in each of these helpers.
    SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    return prefs.getBoolean(HAS_SYNCED, false);
  }

  protected static void setHasEverSynced(Context context, IConfig config, boolean value) {
    SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean(HAS_SYNCED, value);
    edit.commit();
  }

  protected static void deleteHasEverSynced(Context context, IConfig config) {
    SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.remove(HAS_SYNCED);
    edit.commit();
  }

  private static void setLastSynced(Context context, IConfig config, Date date) {
    SharedPreferences loadPrefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = loadPrefs.edit();
    editor.putLong(LOADS_LAST_SYNCED, date.getTime());
    editor.commit();
  }

  public static void deleteLastSynced(Context context, IConfig config) {
    SharedPreferences loadPrefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = loadPrefs.edit();
    editor.remove(LOADS_LAST_SYNCED);
    editor.commit();
  }

  public static Date getLastSynced(Context context, IConfig config) {
    SharedPreferences loadPrefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
    // A stored value of zero or less counts as never synced and returns null.
    long s = loadPrefs.getLong(LOADS_LAST_SYNCED, 0);
    if (s > 0) return new Date(s);

    return null;
  }

  /**
   * Logs long text in chunks of at most 4000 characters.
   *
   * @param text Text to log.
   */
  public static void largeLog(String text) {
    // Example: 9000 characters log as chunks of 4000, 4000 and 1000.
    if (text.length() > 4000) {
      Log.d(LOG_TAG, text.substring(0, 4000));
      largeLog(text.substring(4000));
    } else {
      Log.d(LOG_TAG, text);
    }
  }

  public List<WorkflowAction> loadPendingWorkflowActions(String loadId) {
    // Returns the workflow actions for loadId that have no IntegratedAt time, in Id order.
    Log.d(LOG_TAG, "Load pending WorkflowActions for: " + loadId);
    List<WorkflowAction> actions;
    QueryBuilder<WorkflowAction> qb = mWFDao.queryBuilder();
    WhereCondition cond1 = WorkflowActionDao.Properties.LoadReference.eq(loadId);
    WhereCondition cond2 = WorkflowActionDao.Properties.IntegratedAt.isNull();
    actions = qb.where(qb.and(cond1, cond2)).orderAsc(WorkflowActionDao.Properties.Id).list();
    return actions;
  }

  /**
   * Returns load unchanged when it has no offline changes. If the load's workflow script has not
   * been downloaded yet, a new sync is started and load is returned unchanged. Otherwise the
   * analyzer applies the changes, oldest first, using the stored identity and the graph matching
   * the load's workflow code. A null result from the analyzer falls back to the original load.
   */
  public Load transformLoad(Load load, List<LoadChange> loadChanges, List<Workflow> graphs) {
    final List<LoadChange> changes = findChanges(load.getId(), loadChanges);
    if (changes == null || changes.size() == 0) {
      return load;
    }

    Log.d(LOG_TAG, "Load changes to apply: " + changes.size());

    String loadJs = getJavascript(load.getOfflineWorkflowJavascriptUrl());
    if (loadJs == null) {
      Log.d(LOG_TAG, "Load JS is null, reschedule...");
      inFlight = false;
      synchronize();
      return load;
    }

    Authentication auth = Prefs.getIdentity(mApplication);
    WorkflowAnalyzer analyzer = new WorkflowAnalyzer(loadJs, new WorkflowErrorLogger());

    String code = load.workflowCode;
    Log.d(LOG_TAG, "Workflow code: " + code);

    String graph = findGraph(code, graphs);
    Load result = analyzer.transform(auth, load, changes, graph);
    return (result != null) ? result : load;
  }

  private String findGraph(String code, final List<Workflow> graphs) {
    // Takes any graph with a matching code and returns its definition script, or null if none
    // matches.
    final Optional<Workflow> graph = graphs.stream().filter(f -> f.getCode().equals(code)).findAny();
    return (graph.isPresent()) ? graph.get().getDefinitionJavascript() : null;
  }

  private List<LoadChange> findChanges(String id, final List<LoadChange> loadChanges) {
    // Keeps only changes for this load that carry data, sorted oldest first by creation time.
    return loadChanges.stream()
        .filter(f -> f.getLoadReference().equals(id) && f.getData() != null)
        .sorted(Comparator.comparing(f -> f.getCreatedAt()))
        .collect(Collectors.toList());
  }
}
