package com.tordevio.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.todo.LoadTodosTaskFragment;
import com.tordevio.app.todo.TodoHelper;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.todo.TodoListFragment;
import com.tordevio.app.todo.TodoViewHelper;
import com.tordevio.app.todo.TodoViewHolder;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.messaging.event.TodoCompletedEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.DashboardItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.apmem.tools.layouts.FlowLayout;

public class TodoItemFragment extends DashboardFragment
        implements TodoListFragment.OnListFragmentInteractionListener {

  /* Who are we? */
  private static final String LOG_TAG = TodoItemFragment.class.getName();

  /* Tag of the headless task fragment that loads the todos */
  protected static final String TAG_TASK_FRAGMENT = "TAG_TASK_FRAGMENT";

  /* UX references */
  private LayoutInflater mInflater;
  private LinearLayout mTodoLayout;
  private FlowLayout mSummariesLayout;
  private TextView mTodoMessage;
  private View mTodoMessageContainer;
  private View mFooter;
  private ProgressBar mProgress;

  /* Data */
  protected List<Todo> mTodos;
  protected boolean mCompletingTodo = false;
  protected boolean mResumed = false;
  /**
   * When set, a null load result is ignored, so a pending sync does not replace the card with the
   * error message.
   */
  private boolean mSyncInProgress;
  private Todo mCurrentTodo;
  @Inject protected DocumentManager mDocumentManager;

  /* Factory */
  public static TodoItemFragment newInstance(DashboardItem item) {
    TodoItemFragment fragment = new TodoItemFragment();

    // The item goes in the arguments bundle rather than a field, so Android restores it when it
    // recreates the fragment.
    Bundle args = new Bundle();
    args.putParcelable("ARG_DASHBOARD_ITEM", item);
    fragment.setArguments(args);

    return fragment;
  }

  // **
  // ** LIFECYCLE **
  // **

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    /* Store off the inflater in case we need it in onLoadComplete */
    mInflater = inflater;

    /* Inflate the layout for this fragment */
    ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dashboard_card_todos, container, false);

    /* Set up the card header. */
    setRootView(v);
    updateHeader(v);

    /* Set up references to UX elements */
    mProgress = (ProgressBar) v.findViewById(R.id.dashboard_load_progress);
    mTodoLayout = (LinearLayout) v.findViewById(R.id.layout_todo);
    mSummariesLayout = (FlowLayout) v.findViewById(R.id.dashboard_todo_summaries);
    mTodoMessage = (TextView) v.findViewById(R.id.dashboard_todo_message);
    mTodoMessageContainer = v.findViewById(R.id.layout_todo_message);
    // The footer serves as the whole view-all button and also holds the count label that
    // updateCount writes.
    mFooter = v.findViewById(R.id.layout_dashboard_footer_action);

    /* Handle select actions */
    mFooter.setOnClickListener(view -> viewTodoList(view));

    return v;
  }

  @Override
  public void onResume() {
    super.onResume();

    /* Creates the task fragment if it is missing, otherwise syncs it. */
    setupTaskFragment();
  }

  public void refresh() {
    getTaskFragment().refreshTodos(true);
    getTaskFragment().refreshTodoCompletions();
  }

  public void failed() {
    // Same as refresh except that refreshTodos gets false.
    getTaskFragment().refreshTodos(false);
    getTaskFragment().refreshTodoCompletions();
  }

  // **
  // ** DATA HELPERS **
  // **

  protected void setupTaskFragment() {
    if (getTaskFragment() == null) {
      // The first call adds the task fragment without a view, tagged so getTaskFragment can find
      // it; commit is asynchronous, so the lookup can still return null until the transaction
      // runs.
      LoadTodosTaskFragment frag = LoadTodosTaskFragment.newInstance(true);
      getChildFragmentManager().beginTransaction().add(frag, TAG_TASK_FRAGMENT).commit();
    } else if (getTaskFragment().getTodos() == null) {
      getTaskFragment().sync(false);
    } else {
      getTaskFragment().sync(false);
    }
  }

  protected LoadTodosTaskFragment getTaskFragment() {
    return (LoadTodosTaskFragment) getChildFragmentManager().findFragmentByTag(TAG_TASK_FRAGMENT);
  }

  public void onLoadComplete(List<Todo> todos) {

    // A null list during a sync is skipped, leaving the spinner and the previous content
    // untouched.
    if (todos == null && mSyncInProgress) {
      return;
    }

    mProgress.setVisibility(View.GONE);

    mTodos = new ArrayList<>();
    if (todos != null) {
      for (Todo todo : todos) {
        if (todo.getCompletedAt() == null) {
          mTodos.add(todo);
        }
      }
    }

    // A null list means the load failed: the error text replaces the rows and the footer is
    // hidden.
    if (todos == null) {
      mTodoLayout.setVisibility(View.GONE);
      mTodoMessage.setText(getString(R.string.dashboard_todos_error));
      mTodoMessageContainer.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.GONE);
    } else if (mTodos == null || mTodos.size() <= 0) {
      mTodoLayout.setVisibility(View.GONE);
      mTodoMessage.setText(getString(R.string.dashboard_todos_empty));
      mTodoMessageContainer.setVisibility(View.VISIBLE);
      mFooter.setVisibility(View.GONE);
    } else {
      populateTodos();
      updateCount(mTodos.size());

      mTodoLayout.setVisibility(View.VISIBLE);
      mTodoMessageContainer.setVisibility(View.GONE);
      mFooter.setVisibility(View.VISIBLE);
    }

    updateSummaries(todos);
  }

  private int countByStatus(List<Todo> todos, String status) {
    return 0;
  }

  private void updateSummaries(List<Todo> todos) {
    if (mDashboardItem.getStatusSummaries() == null
        || mDashboardItem.getStatusSummaries().size() <= 0
        || todos == null
        || todos.size() <= 0) {
      mSummariesLayout.setVisibility(View.GONE);
    } else {
      mSummariesLayout.setVisibility(View.VISIBLE);
      // Old summary views are removed first, since this runs on every load and would otherwise
      // stack duplicates.
      mSummariesLayout.removeAllViews();

      Map<String, String> summaries = mDashboardItem.getStatusSummaries();
      // Each map entry yields one summary view: the key is the label shown and the value is the
      // status passed to countByStatus.
      for (String label : summaries.keySet()) {
        LinearLayout summary =
            (LinearLayout) mInflater.inflate(R.layout.dashboard_summary, mSummariesLayout, false);
        TextView count = (TextView) summary.findViewById(R.id.dashboard_summary_count);
        count.setText(String.valueOf(countByStatus(todos, summaries.get(label))));
        TextView text = (TextView) summary.findViewById(R.id.dashboard_summary_label);
        text.setText(label);
        mSummariesLayout.addView(summary);
      }
    }
  }

  private void populateTodos() {
    // Existing rows are cleared first so a reload never appends to the previous rows.
    mTodoLayout.removeAllViews();

    if (mTodos == null || mTodos.size() <= 0) {
      return;
    }

    Todo todo = mTodos.get(0);
    RelativeLayout layout =
        (RelativeLayout) mInflater.inflate(R.layout.list_item_todo, mTodoLayout, false);
    TodoViewHolder holder = new TodoViewHolder(layout);
    mTodoLayout.addView(layout);
    TodoViewHelper.bindTodo(todo, holder, !mCompletingTodo, this);

    if (mTodos != null && mTodos.size() > 1) {
      View divider = mInflater.inflate(R.layout.list_item_divider, mTodoLayout, false);
      mTodoLayout.addView(divider);
      todo = mTodos.get(1);
      layout = (RelativeLayout) mInflater.inflate(R.layout.list_item_todo, mTodoLayout, false);
      holder = new TodoViewHolder(layout);
      mTodoLayout.addView(layout);
      TodoViewHelper.bindTodo(todo, holder, !mCompletingTodo, this);
    }
  }

  protected void updateCount(int todos) {
    TextView label = (TextView) mFooter.findViewById(R.id.label_view_all);
    // A positive count uses the formatted string with the number; zero or less falls back to the
    // plain label.
    if (todos > 0) {
      label.setText(getString(R.string.dashboard_view_all_todos_count, todos));
    } else {
      label.setText(getString(R.string.dashboard_view_all_todos));
    }
  }

  // **
  // ** INTERACTIVE **
  // **
  public void viewTodoList(View view) {
    Intent intent = new Intent(getActivity(), TodoListActivity.class);
    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_TODO_LIST);
    startActivity(intent);
    // Called after startActivity so the slide animation applies to that transition.
    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
  }

  public void setCompleting(boolean completing) {
    // Only rows bound after this call see the new value; rows already on screen are not rebound
    // here.
    mCompletingTodo = completing;
  }

  public void onEvent(TodoCompletedEvent event) {
    Log.d(mConfig.getTag(), "TodoCompleted.");
    // The completion has ended, so rows bound from now on are enabled again; sync(true) then asks
    // the task fragment for fresh data.
    mCompletingTodo = false;
    getTaskFragment().sync(true);
  }

  // *************************************************************************
  // ** TODO Item Interaction
  // *************************************************************************

  /**
   * Callback from the inner TodoListFragment. Launches the activity for the given Todo.
   *
   * @param todo The <code>Todo</code> the user interacted with.
   */
  @Override
  public void launchTodoItem(Todo todo) {

    mCurrentTodo = todo;

    Intent todoIntent =  TodoHelper.buildIntentForTodo(getActivity(), todo);
    todoIntent.putExtra("ARG_TODO_HANDLE", todo.getHandle());

    Analytics.logEvent(Analytics.DashboardEvent.DASHBOARD_TODO_ACTION);
    startActivityForResult(todoIntent, TodoListActivity.REQUEST_CODE);
  }

  /**
   * Callback from the inner TodoListFragment. Resumes the document of the given Todo.
   *
   * @param todo The <code>Todo</code> with the ongoing document.
   * @param doc A <code>Document</code> associated with the <code>Todo</code> that has a
   *     transmission already in progress.
   */
  @Override
  public void resumeTodoItem(Todo todo, Document doc) {
    mCurrentTodo = todo;

    /* Load the document into the app and launch the scanner */
    Application app = (Application) getActivity().getApplication();
    // The document is stored on the Application before PageListActivity is started, so it is
    // already in place when that activity starts.
    app.setCurrentDocument(doc);

    Intent resumeIntent = new Intent(getActivity(), PageListActivity.class);
    resumeIntent.putExtra("ARG_TODO_HANDLE", todo.getHandle());
    startActivityForResult(resumeIntent, TodoListActivity.REQUEST_CODE);
  }
}
