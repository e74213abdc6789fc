package com.tordevio.app.documents;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh layout that subclasses can give their own canChildScrollUp(), for children
 * that are not the layout's direct scrolling view.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    @Override
    public boolean canChildScrollUp() {
        // Keeps the base check. Subclasses override this when the scrolling view is not the direct
        // child.
        return super.canChildScrollUp();
    }
}
