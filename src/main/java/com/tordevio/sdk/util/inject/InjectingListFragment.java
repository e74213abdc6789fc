package com.tordevio.sdk.util.inject;

import android.app.Activity;

import androidx.fragment.app.ListFragment;

/**
 * Superclass for all Injecting ListFragments. Do not use this directly unless it is
 * necessary. Instead use the most explicit subclass possible.<br/>
 * This is a superclass because classes extending this one should implement
 * OnCreate and any other methods. Specifically, this adds protection
 * from injecting multiple times.
 */
public class InjectingListFragment extends ListFragment {

    protected boolean mIsAttached = false;

    /**
     * mIsAttached makes a reattached instance skip a second injection. The host's application must
     * be an InjectingApplication.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!mIsAttached) {
            ((InjectingApplication) activity.getApplication()).getObjectGraph().inject(this);
            mIsAttached = true;
        }
    }
}
