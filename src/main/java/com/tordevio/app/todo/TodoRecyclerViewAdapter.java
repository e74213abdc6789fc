package com.tordevio.app.todo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.Todo;

import java.util.List;

public class TodoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;

    protected List<Todo> mTodos;

    protected final TodoListFragment.OnListFragmentInteractionListener mListener;

    protected boolean mIsLoaded;

    /**
     * Last header holder bound; setHeaderMessage uses it only to tell whether a header has been
     * bound.
     */
    protected HeaderViewHolder mHeader;

    protected String mHeaderMessage = null;

    public TodoRecyclerViewAdapter(List<Todo> todos,
                            TodoListFragment.OnListFragmentInteractionListener listener,
                            boolean isLoaded) {
        mTodos = todos;
        mListener = listener;
        mIsLoaded = isLoaded;
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_sync_error, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_todo, parent, false);
                holder = new TodoViewHolder(view);
                break;
            default:
                // Only the two types returned by getItemViewType are expected.
                throw new RuntimeException("No TodoRecyclerViewAdapter ViewHolder types match viewType=" + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                mHeader = (HeaderViewHolder) holder;
                mHeader.setMessage(mHeaderMessage);
                break;
            case TYPE_ITEM:
                // getItem shifts the position by one to skip the header.
                TodoViewHelper.bindTodo(getItem(position), (TodoViewHolder) holder, mIsLoaded, mListener);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            // The header has no id of its own.
            return RecyclerView.NO_ID;
        } else {
            return getItem(position).getId();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        else return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mTodos.isEmpty()) return 0;
        else return mTodos.size() + 1;
    }

    public void setHeaderMessage(String headerMessage) {
        // Kept until the header binds, so a failure reported before the first bind still shows.
        mHeaderMessage = headerMessage;
        if (mHeader != null) {
            notifyDataSetChanged();
        }
    }

    protected Todo getItem(int position) {
        // Valid only for positions 1 and above; position 0 would index -1.
        return mTodos.get(position - 1);
    }

    public void setTodos(List<Todo> todos, boolean isLoaded) {
        mTodos = todos;
        mIsLoaded = isLoaded;
        // Rebinds every row, including the header, with the new list and loaded flag.
        notifyDataSetChanged();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public HeaderViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.label_error);
        }

        public void setMessage(String message) {
            // A null message hides the label, so the header row shows no error text.
            if (message == null) mTextView.setVisibility(View.GONE);
            else {
                mTextView.setText(message);
                mTextView.setVisibility(View.VISIBLE);
            }
        }
    }
}
