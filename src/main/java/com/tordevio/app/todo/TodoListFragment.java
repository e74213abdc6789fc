package com.tordevio.app.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tordevio.app.EnhancedRecyclerView;
import com.tordevio.app.R;
import com.tordevio.app.news.DividerItemDecoration;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TodoListFragment extends InjectingFragment {

    @Inject
    protected TodoManager mTodoManager;

    @Inject
    protected DocumentManager mDocumentManager;

    @Inject
    protected IConfig mConfig;

    protected OnListFragmentInteractionListener mListener;

    protected EnhancedRecyclerView mRecyclerView;

    /**
     * Last list passed to setTodos; null means no list has been supplied yet.
     */
    protected List<Todo> mTodos;

    private boolean mIsSynced;

    /**
     * Not read or written anywhere in this class.
     */
    protected Todo mLastFirstVisibleTodo;

    public TodoListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps mTodos and mIsSynced across configuration changes so onCreateView can restore the
        // list without waiting for a reload.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todo_list, container, false);

        mRecyclerView = (EnhancedRecyclerView) view.findViewById(R.id.todo_list);

        Context context = view.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setEmptyView(view.findViewById(R.id.layout_empty_todos));
        mRecyclerView.setProgressView(view.findViewById(R.id.layout_todo_progress));

        // A recreated view starts with no adapter, so a retained list is pushed through setTodos
        // again to build a fresh one.
        if (mTodos != null) {
            setTodos(mTodos, mIsSynced);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time if the host cannot receive item callbacks.
        if (activity instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Requires onCreateView to have run, since mRecyclerView is dereferenced. A null list removes
     * the adapter; otherwise the existing adapter is updated in place, keeping the listener it was
     * created with.
     */
    public void setTodos(List<Todo> todos, boolean isSynced) {
        mTodos = todos;
        mIsSynced = isSynced;

        if (todos != null) {
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(new TodoRecyclerViewAdapter(todos, mListener, isSynced));
            } else {
                ((TodoRecyclerViewAdapter) mRecyclerView.getAdapter()).setTodos(todos, isSynced);
            }
        } else {
            mRecyclerView.setAdapter(null);
        }
    }

    public boolean hasTodos() {
        // True for an empty list too; only a list that was never set, or was set to null, counts
        // as absent.
        return mTodos != null;
    }

    public void setFailed(boolean isFailed) {
        // The label lives inside the empty view set in onCreateView.
        TextView text = (TextView) mRecyclerView.getEmptyView().findViewById(R.id.label_empty_todos);
        if (isFailed) {
            String lastSynced = mTodoManager.getLastSynced();
            String message = getResources().getString(R.string.message_todo_sync_error, lastSynced);
            if (mTodos == null || mTodos.isEmpty() || mRecyclerView.getAdapter() == null) {
                // If we have no todos or a null adapter, show the empty list with error text
                text.setText(message);
                // An empty list gives the adapter zero rows, so the empty view with the error text
                // is what appears.
                setTodos(new ArrayList<Todo>(), false);
            } else {
                // Otherwise show the error header and leave the list untouched
                ((TodoRecyclerViewAdapter) mRecyclerView.getAdapter()).setHeaderMessage(message);
            }
        } else {
            text.setText(getResources().getString(R.string.message_empty_todos));
        }
    }

    public interface OnListFragmentInteractionListener {
        void resumeTodoItem(Todo todo, Document doc);

        void launchTodoItem(Todo todo);
    }
}
