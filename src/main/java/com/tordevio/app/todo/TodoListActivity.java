package com.tordevio.app.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.drawerlayout.widget.DrawerLayout;

import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.VideoEvent;
import com.tordevio.sdk.messaging.event.TodoCompletedEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class TodoListActivity
        extends InjectingActionBarDrawerActivity
        implements TodoListFragment.OnListFragmentInteractionListener,
                   LoadTodosTaskFragment.Callbacks {

    private static final String LOG_TAG = TodoListActivity.class.getName();

    /**
     * Every screen launched from here uses this code, and onActivityResult does not check it.
     */
    public static final int REQUEST_CODE = 888;

    public static final String ARG_RESTART_PAGE_LIST = "ARG_RESTART_PAGE_LIST";
    public static final String ARG_TODO_HANDLE = "ARG_TODO_HANDLE";
    public static final String ARG_TODO_TYPE = "ARG_TODO_TYPE";

    protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

    @Inject protected TodoManager mTodoManager;
    @Inject protected ConversationManager mConversationManager;
    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;

    protected boolean mSynchronizing = false;
    protected boolean mCompletingTodo = false;
    protected boolean mResumed = false;
    private Todo mSelectedTodo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(LOG_TAG, "TodoListActivity.onCreate(): " + (savedInstanceState == null));
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // ARG_RESTART_PAGE_LIST makes this screen open the page list on top of itself at once.
        if (getIntent().hasExtra(TodoListActivity.ARG_RESTART_PAGE_LIST)) {
            startActivityForResult(new Intent(this, PageListActivity.class), REQUEST_CODE);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }

        setContentView(R.layout.activity_todo_list);

        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }

        if (savedInstanceState == null) {
            // The drawer is set up only on first creation.
            setupNavigationDrawer();
        }
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume(): " + (mSelectedTodo == null));
        super.onResume();
        mResumed = true;
        setupFragments();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra(TodoListActivity.ARG_RESTART_PAGE_LIST)) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    protected void setupFragments() {
        if (getTaskFragment() == null) {
            LoadTodosTaskFragment taskFragment = LoadTodosTaskFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction()
                                       .add(taskFragment, TAG_TASK_FRAGMENT)
                                       .commit();
        } else if (getTaskFragment().getTodos() == null) {
            getTaskFragment().sync(false);
        } else {
            getFragment().setTodos(getTaskFragment().getTodos(), false);
            getTaskFragment().sync(false);
        }
    }

    @Override
    protected DrawerLayout getDrawerLayoutView() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    protected TodoListFragment getFragment() {
        return (TodoListFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_todo_list);
    }

    protected LoadTodosTaskFragment getTaskFragment() {
        return (LoadTodosTaskFragment)
            getSupportFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
    }

    @Override
    public void launchTodoItem(final Todo todo) {
        mSelectedTodo = todo;
        Intent intent = TodoHelper.buildIntentForTodo(this, todo);
        final String todoHandle = todo.getHandle();
        intent.putExtra(TodoListActivity.ARG_TODO_HANDLE, todoHandle);
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("TODO_ACTION_TYPE", todo.getType());
        Analytics.logEvent(Analytics.TodoEvent.TODO_LIST_ACTION);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void resumeTodoItem(final Todo todo, final Document doc) {
        mSelectedTodo = todo;
        ((Application) getApplication()).setCurrentDocument(doc);
        Intent resumeIntent = new Intent(this, PageListActivity.class);
        resumeIntent.putExtra(TodoListActivity.ARG_TODO_HANDLE, todo.getHandle());
        startActivityForResult(resumeIntent, REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent intent) {
        Log.d(LOG_TAG, "TodoListActivity.onActivityResult(): "
              + requestCode + ", " + resultCode);

        // Dropping the extra stops later back presses and results
        // from acting as if a page-list restart were still pending.
        if (RESULT_CANCELED == resultCode) {
            if (getIntent().hasExtra(TodoListActivity.ARG_RESTART_PAGE_LIST)) {
                Log.d(mConfig.getTag(), "Ditching ARG_RESTART_PAGE_LIST after exiting scan");
                getIntent().removeExtra(TodoListActivity.ARG_RESTART_PAGE_LIST);
            }
        }

        if (RESULT_CANCELED == resultCode || null == intent) {
            return;
        }

        // Handle and type come from the returned intent, not from mSelectedTodo.
        final String todoHandle = intent.getStringExtra(ARG_TODO_HANDLE);
        final String todoTypeString = intent.getStringExtra(ARG_TODO_TYPE);
        Todo.Type todoType = null;
        if (todoTypeString != null) {
            todoType = Todo.Type.fromString(todoTypeString);
        }

        if (intent.hasExtra("COMPLETION_EXTRA")) {
            final String completionResult = intent.getStringExtra("COMPLETION_EXTRA");
            Analytics.logEvent(Analytics.TodoEvent.TODO_COMPLETED);
            Log.d(mConfig.getTag(), "Completion result: " + completionResult);

            long videoId = intent.getLongExtra("VIDEO_ID", 0);

            VideoEvent.Type type;
            if ("COMPLETE".equals(completionResult)) {
                type = VideoEvent.Type.COMPLETE;
            } else {
                type = VideoEvent.Type.PARTIAL;
            }

            // Only complete the todo if the video was watched to the end
            if (type == VideoEvent.Type.COMPLETE) {
                completeTodo(todoHandle);
            } else {
                Log.d(mConfig.getTag(), "Video not finished, do not complete TODO");
            }

            mConversationManager.saveVideoEvent(videoId, type);
        } else if (todoType != null && todoType == Todo.Type.SCAN_FLOW) {
            completeTodo(todoHandle);
            mCompletingTodo = false;
            Intent documentListIntent = new Intent(this, DocumentListActivity.class);
            documentListIntent.putExtra("ARG_FROM_SCAN_FLOW", true);
            startActivity(documentListIntent);
        } else {
            completeTodo(todoHandle);
        }
    }

    private void completeTodo(final String todoHandle) {
        if (todoHandle != null) {
            mConversationManager.markTodoAsComplete(todoHandle);
            mCompletingTodo = true;
        } else {
            Log.w(LOG_TAG, "Unable to find handle, so cannot mark TODO as complete.");
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(TodoCompletedEvent e) {
        Log.d(LOG_TAG, "TodoCompleted.");
        mCompletingTodo = false;
        getTaskFragment().sync(true);
    }

    @Override
    public void onLoadTodosComplete(final List<Todo> todos) {
        // Ignores null lists and calls made before the list fragment exists.
        if (todos == null || getFragment() == null) {
            return;
        }

        if (!todos.isEmpty() || !mSynchronizing) {
            getFragment().setTodos(todos, !mCompletingTodo);
            mTodoManager.setTodos(todos);
            if (mSynchronizing) {
                setSupportProgressBarIndeterminateVisibility(true);
            }
        }
    }

    @Override
    public void onSynchronizeStarted() {
        if (!mResumed) {
            // A paused activity should not start the action bar spinning for a visible result
            return;
        }
        Log.d(LOG_TAG, "Synchronize started.");
        // mSynchronizing is set only when the list fragment exists.
        if (getFragment() != null) {
            mSynchronizing = true;
            getFragment().setFailed(false);

            if (getFragment().hasTodos()) {
                setSupportProgressBarIndeterminateVisibility(true);
            }
        }
    }

    @Override
    public void onSynchronizeSucceeded() {
        // While paused the callback is dropped, and mSynchronizing keeps its value until a later
        // callback arrives while resumed.
        if (!mResumed) {
            return;
        }
        Log.d(LOG_TAG, "Synchronize finished.");
        mSynchronizing = false;
        setSupportProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onSynchronizeFailed() {
        if (!mResumed) {
            return;
        }
        Log.d(LOG_TAG, "Synchronize failed.");
        mSynchronizing = false;
        setSupportProgressBarIndeterminateVisibility(false);
        // Besides stopping the spinner, a failure is passed to the list fragment, and
        // onSynchronizeStarted clears it again.
        getFragment().setFailed(true);
    }

}
