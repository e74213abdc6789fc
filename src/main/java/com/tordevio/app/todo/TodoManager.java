package com.tordevio.app.todo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoMaster;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.loads.dao.TodoDao;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;
import com.tordevio.sdk.loads.event.SynchronizeStartedEvent;
import com.tordevio.sdk.loads.event.TodoListChangedEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TodoManager {
    /**
     * Preference key holding the last sync time in epoch milliseconds.
     */
    public static final String TODOS_LAST_SYNCED = "TODOS_LAST_SYNCED";

    protected static final String HAS_SYNCED = "HAS_SYNCED_TODOS";

    private static final String LOG_TAG = TodoManager.class.getName();
    @Inject
    protected SessionManager mSessionManager;

    @Inject
    protected RequestQueue mRequestQueue;

    @Inject
    protected EventBus mEventBus;

    @Inject
    protected IConfig mConfig;

    @Inject
    protected ResourceManager mResourceManager;

    protected TodoDao mDao = null;

    protected Application mApplication;

    protected List<Todo> mTodos;

    /**
     * Display text for the last sync time, shown in error messages; it stays "Never" until a
     * positive timestamp is stored.
     */
    protected String mLastSynced = "Never";

    public TodoManager(Application application) {
        mApplication = application;
        ((InjectingApplication) application).getObjectGraph().inject(this);
        reset();
        updateLastSynced();
    }

    public void reset() {
        if (mDao != null) {
            mDao.getSession().getDatabase().close();
        }
        mDao = new DaoMaster(getDatabaseHelper().getWritableDatabase()).newSession().getTodoDao();
    }

    public void synchronize() {
        fetch();
    }

    /**
     * The loader captures the current mDao, so it should be created after any reset.
     */
    public Loader createLoader(Context context, boolean includeCompleted) {
        return new Loader(context, mConfig, mDao, includeCompleted);
    }

    public boolean isLoaded() {
        return mTodos != null;
    }

    public void setTodos(List<Todo> todos) {
        mTodos = todos;
    }

    public String getLastSynced() {
        return mLastSynced;
    }

    /**
     * Example: with no stored value or 0 the text is "Never"; otherwise the time is formatted as a
     * numeric date plus time in the device's locale.
     */
    protected void updateLastSynced() {
        Date lastSynced = getLastSynced(mApplication, mConfig);
        mLastSynced = "Never";
        if (lastSynced != null) {
            mLastSynced = DateUtils.formatDateTime(
                mApplication,
                lastSynced.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE
            );
        }
    }

    protected void fetch() {
        // Without an authentication nothing is sent and no event is posted, so listeners see
        // neither start nor failure.
        if (mSessionManager.getAuthentication() == null) {
            return;
        }
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
        headers.put("Accept", "application/json");

        String url = mConfig.getBaseUrl() + "/todos";
        // No form parameters are sent. The success callback runs parsing and saving in a new
        // ResponseParser off the main thread, and the error callback posts SynchronizeFailedEvent.
        FormRequest request = new FormRequest(Request.Method.GET, url,
            new HashMap<String, String>(),
            headers,
            s -> new ResponseParser().execute(s),
            e -> mEventBus.post(new SynchronizeFailedEvent()));

        // 30-second timeout, one retry, and a backoff multiplier of 1, so the retry uses the same
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.f));

        // The started event is posted before the request is queued, so it always precedes the
        // matching end or failure event.
        mEventBus.post(new SynchronizeStartedEvent());
        mRequestQueue.add(request);
    }

    protected DaoMaster.DevOpenHelper getDatabaseHelper() {
        // Runs before every database open, including each reset().
        mSessionManager.logoutIfUnauthenticated();

        return new DaoMaster.DevOpenHelper(mApplication, "com.tordevio.sdk.loads", null);
    }

    protected List<Todo> parseResponse(String response) {
        TodosContainer container = Todo.createGson().fromJson(response, TodosContainer.class);
        return container.todoList;
    }

    protected void saveTodos(List<Todo> todos) {
        // Merges by handle. Example: stored {A, B}, server {B, C}: A is deleted, B is updated in
        // place and keeps its row id and any fields not copied below, and C is inserted.
        Map<String, Todo> todoMap = getTodoMap(todos);
        Todo.createGson();

        List<Todo> savedTodos = mDao.loadAll();
        for (Todo todo : savedTodos) {
            if (todoMap.containsKey(todo.getHandle())) {
                Todo fresh = todoMap.get(todo.getHandle());
                todo.setType(fresh.getType());
                todo.setName(fresh.getName());
                todo.setDescription(fresh.getDescription());
                todo.setDueDate(fresh.getDueDate());
                todo.setWarnAt(fresh.getWarnAt());
                todo.setUrgentAt(fresh.getUrgentAt());
                todo.setIconRef(fresh.getIconRef());
                // Properties are stored as their toString() form, or null when absent.
                todo.setStringProperties(fresh.getProperties() != null ? fresh.getProperties().toString() : null);

                mDao.update(todo);

                todoMap.remove(todo.getHandle());
            } else {
                mDao.delete(todo);
            }
        }

        for (Todo todoToAdd : todoMap.values()) {
            mDao.insert(todoToAdd);
        }
    }

    protected Map<String, Todo> getTodoMap(List<Todo> todos) {
        // With duplicate handles in the server list, the last one wins.
        Map<String, Todo> todoMap = new HashMap<>();
        for (Todo todo : todos) {
            todoMap.put(todo.getHandle(), todo);
        }
        return todoMap;
    }

    protected static boolean hasEverSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        // Defaults to false when the flag has never been written.
        return prefs.getBoolean(HAS_SYNCED, false);
    }

    protected static void setHasEverSynced(Context context, IConfig config, boolean hasSynced) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAS_SYNCED, hasSynced);
        // commit() writes synchronously, so the flag is on disk before the call returns.
        editor.commit();
    }

    protected static void deleteHasEverSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(HAS_SYNCED);
        editor.commit();
    }

    private static void setLastSynced(Context context, IConfig config, Date date) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TODOS_LAST_SYNCED, date.getTime());
        editor.commit();
    }

    public static void deleteLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(TODOS_LAST_SYNCED);
        editor.commit();
    }

    public static Date getLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        // A missing key reads as 0, which is treated as never synced.
        long lastSyncedMillis = prefs.getLong(TODOS_LAST_SYNCED, 0);

        if (lastSyncedMillis > 0) return new Date(lastSyncedMillis);
        else return null;
    }

    public static class Loader extends AsyncTaskLoader<List<Todo>> {
        protected List<Todo> mTodos;

        protected List<Todo> mLastLoaderResult = null;

        protected IConfig mConfig;

        protected TodoDao mDao;

        protected boolean mIncludeCompleted;

        public Loader(Context context, IConfig config, TodoDao dao, boolean includeCompleted) {
            super(context);
            mConfig = config;
            mDao = dao;
            mIncludeCompleted = includeCompleted;
        }

        @Override
        public List<Todo> loadInBackground() {
            Log.d(LOG_TAG, "Reading saved todos from the database...");
            return mIncludeCompleted
                ? mDao.queryBuilder().orderAsc(TodoDao.Properties.DueDate).list()
                : mDao.queryBuilder()
                    .where(TodoDao.Properties.CompletedAt.isNull())
                    .orderAsc(TodoDao.Properties.DueDate).list();
        }

        @Override
        public void deliverResult(List<Todo> todos) {
            Log.d(LOG_TAG, "Read " + todos.size() + " todos.");

            // If todos have never been synced and none are stored yet, report null
            // so the loading screen is shown instead of an empty list.
            if (!TodoManager.hasEverSynced(getContext(), mConfig) && todos.isEmpty()) {
                // Null tells the UI that no data exists yet, as opposed to an empty list after a
                // sync.
                mLastLoaderResult = mTodos = null;
            } else {
                mLastLoaderResult = mTodos = todos;
            }

            // A result produced while stopped is cached and delivered by onStartLoading later.
            if (isStarted()) {
                super.deliverResult(mLastLoaderResult);
            }
        }

        @Override
        protected void onStartLoading() {
            // deliverResult() may have been already called
            if (mTodos != null && mLastLoaderResult != null) {
                // Replays a cached non-null result at once; a cached null is not replayed and
                // triggers a reload below instead.
                deliverResult(mLastLoaderResult);
            }
            // Reloads when content changed or when nothing usable is cached.
            if (takeContentChanged() || mTodos == null) {
                forceLoad();
            }
        }
    }

    protected class ResponseParser extends AsyncTask<String, Void, List<Todo>> {
        @Override
        protected List<Todo> doInBackground(String... params) {
            List<Todo> todos = null;

            try {
                todos = parseResponse(params[0]);
                saveTodos(todos);
            } catch (IllegalStateException e) {
                Log.e(LOG_TAG, "Encountered exception when saving todos", e);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error parsing or saving todos.", e);
            }

            // The flag is set whether or not parsing and saving succeeded.
            setHasEverSynced(mApplication, mConfig, true);

            return todos;
        }

        @Override
        protected void onPostExecute(List<Todo> todos) {
            if (todos != null) {
                Log.d(LOG_TAG, "Parsed " + todos.size() + " todos.");
            } else {
                Log.w(LOG_TAG, "Null todos!");
                // A null result becomes an empty list, so isLoaded() turns true even after a
                // failed parse.
                todos = new ArrayList<>();
            }
            mTodos = todos;

            setHasEverSynced(mApplication, mConfig, true);
            // On this path the time is recorded and the end event posted whether or not parsing
            // succeeded.
            setLastSynced(mApplication, mConfig, new Date());
            updateLastSynced();
            mEventBus.post(new SynchronizeEndedEvent());
            // Lets screens know to reload from the database.
            mEventBus.post(new TodoListChangedEvent());
        }
    }

    private class TodosContainer {
        @SerializedName("todoList")
        public List<Todo> todoList;
    }
}
