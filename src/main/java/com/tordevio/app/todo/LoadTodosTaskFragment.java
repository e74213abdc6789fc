package com.tordevio.app.todo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.loads.event.TodoListChangedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.TodoCompletion;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.common.base.Function;
import com.google.common.collect.Maps;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class LoadTodosTaskFragment extends InjectingFragment
        implements LoaderManager.LoaderCallbacks {

    private static final String LOG_TAG = LoadTodosTaskFragment.class.getName();

    public static final String ARG_INCLUDE_COMPLETED = "ARG_INCLUDE_COMPLETED";

    @Inject protected IConfig mConfig;
    @Inject protected TodoManager mTodoManager;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected EventBus mEventBus;

    protected List<Todo> mTodos;
    protected List<TodoCompletion> mCompletions;
    protected boolean mIncludeCompleted;

    /**
     * Both are set by sync and cleared separately by the two success events, so
     * onSynchronizeSucceeded fires when the second of them clears.
     */
    protected boolean mAreTodosSyncing = false;
    protected boolean mAreTodoCompletionsSyncing = false;

    private boolean mRequireCompletions = true;

    public static LoadTodosTaskFragment newInstance(boolean includeCompleted) {
        LoadTodosTaskFragment fragment = new LoadTodosTaskFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_INCLUDE_COMPLETED, includeCompleted);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIncludeCompleted = getArguments() == null
                || getArguments().getBoolean(ARG_INCLUDE_COMPLETED, true);

        // Load todos and todo completions from DB
        if (null == savedInstanceState) {
            Log.d(mConfig.getTag(), "Starting load manager sync");
            // sync runs first because it clears mTodos and mCompletions, so the loaders restarted
            // next fill empty lists instead of mixing with older ones.
            sync(false);

            refreshTodos(true);
            refreshTodoCompletions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEventBus.unregister(this);
    }

    public interface Callbacks {
        void onLoadTodosComplete(List<Todo> todos);
        void onSynchronizeStarted();
        void onSynchronizeSucceeded();
        void onSynchronizeFailed();
    }

    /**
     * No-op callbacks used while detached, so load and sync notifications never need a null check.
     */
    protected static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoadTodosComplete(final List<Todo> todos) {
        }

        @Override
        public void onSynchronizeStarted() {
        }

        @Override
        public void onSynchronizeSucceeded() {
        }

        @Override
        public void onSynchronizeFailed() {
        }
    };

    protected Callbacks mCallbacks = sDummyCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any host must implement Callbacks. Otherwise attaching fails at once instead of at the
        // first callback.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    public void sync(final boolean forceSend) {
        // Assume both will be synchronizing
        mAreTodosSyncing = true;
        mAreTodoCompletionsSyncing = true;
        mTodos = null;
        mCompletions = null;

        mTodoManager.synchronize();
        mConversationManager.sync(forceSend);
        mCallbacks.onSynchronizeStarted();
    }

    /**
     * Does nothing while detached. restartLoader discards any earlier result for TODO_LOADER_ID, so the
     * next delivery is a fresh query.
     */
    public void refreshTodos(final boolean mandatory) {
        if (getActivity() != null) {
            mRequireCompletions = mandatory;
            Bundle args = new Bundle();
            getActivity().getSupportLoaderManager()
                         .restartLoader(Application.TODO_LOADER_ID, args, this);
        }
    }

    /**
     * Restarts only the completions loader and leaves mRequireCompletions unchanged.
     */
    public void refreshTodoCompletions() {
        if (getActivity() != null) {
            Bundle args = new Bundle();
            getActivity().getSupportLoaderManager()
                         .restartLoader(Application.TODO_COMPLETIONS_LOADER_ID, args, this);
        }
    }

    public List<Todo> getTodos() {
        return mTodos;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TodoListChangedEvent event) {
        refreshTodos(true);

        mAreTodosSyncing = false;
        if (!mAreTodoCompletionsSyncing) {
            mCallbacks.onSynchronizeSucceeded();
        }
    }

    public void onEventMainThread(SynchronizeSucceededEvent event) {
        refreshTodoCompletions();

        mAreTodoCompletionsSyncing = false;
        if (!mAreTodosSyncing) {
            mCallbacks.onSynchronizeSucceeded();
        }
    }

    public void onEventMainThread(SynchronizeFailedEvent event) {
        // Neither syncing flag is cleared here. After this failure, the other side finishing does
        // not report success until sync runs again.
        mCallbacks.onSynchronizeFailed();
    }

    public void onEventMainThread(
            com.tordevio.sdk.loads.event.SynchronizeFailedEvent event) {
        // Same handling for the failure event from the loads package.
        mCallbacks.onSynchronizeFailed();
    }

    protected void joinCompletions(List<Todo> todos,
                                   List<TodoCompletion> completions) {
        if (completions == null) {
            return;
        }

        // Create map from completions collection, keyed by client handle
        Map<String, TodoCompletion> completionMap = Maps.uniqueIndex(
                completions,
                new Function<TodoCompletion, String>() {
                    @Override
                    public String apply(TodoCompletion completion) {
                        return completion.getClientHandle();
                    }
                }
        );

        for (Todo todo : todos) {
            if (completionMap.containsKey(todo.getHandle())) {
                todo.setCompletedAt(completionMap.get(todo.getHandle())
                              .getCompletedAt());
            } else {
                todo.setCompletedAt(null);
            }
        }
    }

    // Loader 12 loads todos, loader 13 loads todo completions
    @Override
    public Loader onCreateLoader(final int id, final Bundle bundle) {
        switch(id) {
            case Application.TODO_LOADER_ID:
                return mTodoManager.createLoader(getActivity(), mIncludeCompleted);

            case Application.TODO_COMPLETIONS_LOADER_ID:
                return mConversationManager.createTodoCompletionsLoader();

            default:
                // Any other id gets no loader.
                return null;
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object o) {
        if (Application.TODO_LOADER_ID == loader.getId()) {
            // Each loader keeps only its own latest list, and the other list stays as it was.
            mTodos = (List<Todo>) o;
        } else if (Application.TODO_COMPLETIONS_LOADER_ID == loader.getId()) {
            mCompletions = (List<TodoCompletion>) o;
        }

        if (mTodos != null && (!mRequireCompletions || mCompletions != null)) {
            joinCompletions(mTodos, mCompletions);
            mCallbacks.onLoadTodosComplete(mTodos);
        }
    }

    /**
     * Nothing is released here, so the cached lists stay after a reset.
     */
    @Override
    public void onLoaderReset(final Loader loader) {
    }

}
