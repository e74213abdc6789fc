package com.tordevio.app.todo;

import android.text.format.DateFormat;
import android.view.View;

import com.tordevio.app.Application;
import com.tordevio.app.DatePresenter;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.scanning.Document;

import java.util.Date;

/**
 * Fills a todo row and routes its tap to the listener: a todo whose scan is in progress (the
 * application's current document carries its handle) is resumed, any other todo is launched.
 */
public class TodoViewHelper {

    public static void bindTodo(final Todo todo, final TodoViewHolder holder, boolean enabled,
                                final TodoListFragment.OnListFragmentInteractionListener listener) {
        holder.mName.setText(todo.getName());

        // A null or empty description uses GONE, not INVISIBLE, so the row collapses instead of
        // keeping a blank line.
        if (todo.getDescription() != null && todo.getDescription().length() > 0) {
            holder.mDescription.setText(todo.getDescription());
            holder.mDescription.setVisibility(View.VISIBLE);
        } else {
            holder.mDescription.setVisibility(View.GONE);
        }

        if (todo.getCompletedAt() != null) {
            holder.mDueDate.setText(holder.mView.getContext().getString(R.string.todo_completed,
                    DateFormat.getMediumDateFormat(holder.mView.getContext()).format(todo.getCompletedAt())));
            holder.mDueDate.setTextColor(holder.mView.getResources().getColor(R.color.todo_due));
            holder.mDueDate.setVisibility(View.VISIBLE);
        } else if (todo.getDueDate() != null) {
            holder.mDueDate.setText(DatePresenter.formatRelativeDueDate(todo.getDueDate()));
            Date now = new Date();
            int color = R.color.todo_due;
            if (todo.getUrgentAt() != null && !now.before(todo.getUrgentAt())) {
                color = R.color.red;
            } else if (todo.getWarnAt() != null && !now.before(todo.getWarnAt())) {
                color = R.color.todo_warn;
            }
            holder.mDueDate.setTextColor(holder.mView.getResources().getColor(color));
            holder.mDueDate.setVisibility(View.VISIBLE);
        } else {
            holder.mDueDate.setVisibility(View.GONE);
        }

        holder.mView.setEnabled(enabled);
        // Disabled rows are drawn at half opacity so they look inactive.
        holder.mView.setAlpha(enabled ? 1f : 0.5f);
        holder.mView.setOnClickListener(v -> {
            // Without a listener a tap does nothing.
            if (listener == null) {
                return;
            }
            Application app = (Application) v.getContext().getApplicationContext();
            Document doc = app.getCurrentDocument();
            if (doc != null && todo.getHandle() != null && todo.getHandle().equals(doc.getTodoHandle())) {
                listener.resumeTodoItem(todo, doc);
            } else {
                listener.launchTodoItem(todo);
            }
        });
    }
}
