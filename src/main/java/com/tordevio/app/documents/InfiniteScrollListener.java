/*
 * Scroll listener that asks an InfiniteScrollHandler for more items when the list nears its end. A
 * loading flag suppresses repeat requests until the owner calls setLoading(false), which
 * DocumentListFragment does when new data or a failure arrives.
 */
package com.tordevio.app.documents;

import android.util.Log;
import android.widget.AbsListView;

public class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private static final String LOG_TAG = InfiniteScrollListener.class.getName();

    public interface InfiniteScrollHandler {
        abstract void onFetchNext();
    }

    protected InfiniteScrollHandler handler;
    
    /**
     * Number of rows from the end at which the next page is requested.
     */
    protected int threshold = 5;
    protected Boolean loading = false;

    public InfiniteScrollListener(InfiniteScrollHandler handler) {
        super();
        this.handler = handler;
    }
    
    public void setLoading(boolean loading) {
    	this.loading = loading;
    }
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// NOOP
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	    
		Log.d(LOG_TAG, "loading: " + loading + ", firstVisible: " +  firstVisibleItem + ", visibleCount: " + visibleItemCount + ", totalCount: " + totalItemCount);
		
		// When every item already fits on screen there is nothing to scroll, so no page is
		// requested.
		if ( totalItemCount <= visibleItemCount ) {
		    return;
		}
		
		// Fires when the last visible row is within the threshold of the end. For example, with 20
		// items, the first visible at 12 and 4 visible, 12 + 4 + 5 = 21 ≥ 20, so a fetch is
		// triggered and loading stays true until reset.
		if ( loading == false && totalItemCount <= ( firstVisibleItem + visibleItemCount + threshold ) ) {
			synchronized(loading) {
				loading = true;
				handler.onFetchNext();
			}
		}
	}
	
	public void reset() {
		
	}

}
