/*
 * Wraps the standard ListFragment view in a swipe-to-refresh layout, so pulling down at the top of
 * the list starts a refresh. onCreateView builds the default list view and tints its loading
 * spinner with the application's tint color. It then nests that view inside a private
 * SwipeRefreshLayout subclass, which decides whether the list can still scroll up. The wrapper is
 * stored in mSwipeRefreshLayout, so the refresh accessors only work after onCreateView has run.
 * isRefreshing and setRefreshing tolerate the earlier null state; setOnRefreshListener and
 * setColorScheme do not.
 */
package com.tordevio.app.documents;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordevio.app.Application;

public class SwipeRefreshListFragment extends ListFragment {

    private static final String LOG_TAG = SwipeRefreshListFragment.class.getName();
    
    /**
     * Null until onCreateView runs; it then becomes the fragment's root view, with the
     * ListFragment's own view as its only child.
     */
    protected CustomSwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Application app = ((Application) this.getContext().getApplicationContext());
        try {
            // Relies on the default ListFragment layout: the root's first child is the progress
            // container, and that container's first child is the spinner. A different layout, a
            // failed cast or a tint string that Color.parseColor rejects all land in the catch
            // below and only log a warning.
            ViewGroup contentContainer = (ViewGroup) ((ViewGroup) view).getChildAt(0);
            ProgressBar pb = (ProgressBar) contentContainer.getChildAt(0);
            pb.getIndeterminateDrawable().setColorFilter(Color.parseColor(app.getTintColor()),
                    PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            // Unable to access the Progress Bar in the ListView Fragment's view hierarchy.
            Log.w(LOG_TAG, "Failed attempting to change spinner color: " + e.getMessage());
        }

        // Everything ListFragment created is added as the single full-size child, and the wrapper
        // is returned in its place as the fragment's view.
        mSwipeRefreshLayout = new ListFragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return mSwipeRefreshLayout;
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        if (mSwipeRefreshLayout == null) {
            return false;
        }
        return mSwipeRefreshLayout.isRefreshing();
    }

    public void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        mSwipeRefreshLayout.setColorScheme(colorRes1, colorRes2, colorRes3, colorRes4);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Reports whether the list is scrolled away from its top. On API 14 and above it asks the view
     * directly, with direction -1 meaning upward. Older versions check whether the first visible
     * row is past position 0 or row 0 sits above the top padding; for example, a top of -12 px
     * with padding 0 gives true. An empty list gives false.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= 14) {
            // For ICS and above we can call canScrollVertically() to determine this
            return ViewCompat.canScrollVertically(listView, -1);
        } else {
            // Pre-ICS we need to manually check the first visible item and the child view's top
            // value
            return listView.getChildCount() > 0 &&
                    (listView.getFirstVisiblePosition() > 0
                            || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
    }

    /*
     * SwipeRefreshLayout provides a canChildScrollUp() method which we can override to
     * provide custom functionality for ListView's. In our case, what we're actually interested
     * is if the first child in the ListView is fully visible or not.
     */
    private class ListFragmentSwipeRefreshLayout extends CustomSwipeRefreshLayout {

        public ListFragmentSwipeRefreshLayout(Context context) {
            super(context);
        }

        /**
         * SwipeRefreshLayout starts a refresh only when this returns false. A list that is not
         * VISIBLE counts as being at its top, so the pull gesture still works while it is hidden.
         */
        @Override
        public boolean canChildScrollUp() {
            final ListView listView = getListView();
            if (listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }
}
