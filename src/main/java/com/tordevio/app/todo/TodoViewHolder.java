package com.tordevio.app.todo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordevio.app.R;

/**
 * Views of one list_item_todo row.
 */
public class TodoViewHolder extends RecyclerView.ViewHolder {
    public View mView;
    public TextView mName;
    public TextView mDescription;
    public TextView mDueDate;

    /**
     * The three text views are looked up once per row so binding does not search the view tree
     * again. Each id must exist in list_item_todo, or its field is null.
     */
    public TodoViewHolder(View view) {
        super(view);
        mView = view;
        mName = (TextView) view.findViewById(R.id.todo_name);
        mDescription = (TextView) view.findViewById(R.id.todo_description);
        mDueDate = (TextView) view.findViewById(R.id.todo_due_date);
    }
}
