package com.tordevio.sdk.util.inject;

import android.app.Activity;
import android.preference.PreferenceFragment;

/**
 * Superclass for all Injecting PreferenceFragments. Do not use this directly unless it is
 * necessary. Instead use the most explicit subclass possible.<br/>
 * This is a superclass because classes extending this one should implement
 * OnCreate and any other methods. Specifically, this adds protection
 * from injecting multiple times.
 */
public class InjectingPreferenceFragment extends PreferenceFragment {

    protected boolean mIsAttached = false;

    /**
     * mIsAttached makes a reattached instance skip a second injection. The host activity's
     * application must be an InjectingApplication for the cast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!mIsAttached) {
            ((InjectingApplication)activity.getApplication()).getObjectGraph().inject(this);
            mIsAttached = true;
        }
    }
}
