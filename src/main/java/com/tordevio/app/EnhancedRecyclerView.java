/*
 * Keeps the list, the empty view and the progress view showing the right one by observing
 * whichever adapter is current. setAdapter moves the data observer from the old adapter to the new
 * one and then refreshes visibility at once. The observer refreshes it again after each change,
 * insert or remove. The empty and progress views must be set before setAdapter for that call to
 * affect them.
 */
package com.tordevio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that switches between itself, an empty view and a progress view
 * depending on whether an adapter is set and whether it has items.
 */
public class EnhancedRecyclerView extends RecyclerView {
    private final static String LOG_TAG = EnhancedRecyclerView.class.getName();

    protected View mEmptyView;
    protected View mProgressView;

    public EnhancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EnhancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedRecyclerView(Context context) {
        super(context);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public void setProgressView(View progressView) {
        mProgressView = progressView;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter is unregistered first so its later changes stop toggling the views of
        // this list.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        // Runs after super.setAdapter so that getAdapter() inside updateEmptyView already returns
        // the new adapter.
        updateEmptyView();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public View getProgressView() {
        return mProgressView;
    }

    /**
     * With an adapter and an empty view, a count of 0 shows the empty view and hides the list;
     * otherwise the list shows, and progress is hidden either way. With no adapter and a progress
     * view, only progress shows. With an adapter but no empty view, nothing is changed.
     */
    private void updateEmptyView() {
        if (mEmptyView != null && getAdapter() != null) {
            Log.d(LOG_TAG, "Adapter is not null, show empty message.");
            boolean showEmptyView = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }
            setVisibility(showEmptyView ? View.GONE : View.VISIBLE);
        } else if (mProgressView != null && getAdapter() == null) {
            Log.d(LOG_TAG, "Adapter is null, show progress.");
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            mProgressView.setVisibility(View.VISIBLE);
            setVisibility(View.GONE);
        }
    }

    /**
     * Only change, insert and remove are overridden; item range changes and moves keep the item
     * count, so they cannot alter which view should show.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };
}
