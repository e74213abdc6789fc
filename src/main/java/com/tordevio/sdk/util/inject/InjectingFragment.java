package com.tordevio.sdk.util.inject;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * Superclass for all Injecting Fragments. Do not use this directly unless it is
 * necessary. Instead use the most explicit subclass possible.<br/>
 * This is a superclass because classes extending this one should implement
 * OnCreate and any other methods. Specifically, this adds protection
 * from injecting multiple times.
 */
public class InjectingFragment extends Fragment {

    /**
     * Keeps injection to once per instance, even across repeated attaches.
     */
    protected boolean mIsAttached = false;
    protected OnFragmentAttachedListener mOnFragmentAttachedListener;

    public interface OnFragmentAttachedListener {
        public void onFragmentAttached(InjectingFragment frag);
    }

    /**
     * Injection happens only on the first attach. The listener, if set, is notified on every
     * attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(!mIsAttached) {
            ((InjectingApplication) activity.getApplication()).getObjectGraph().inject(this);
            mIsAttached = true;
        }
        if(null != mOnFragmentAttachedListener) {
            mOnFragmentAttachedListener.onFragmentAttached(this);
        }
    }

    /**
     * Pass null to stop notifications.
     */
    public void setOnFragmentAttachedListener(OnFragmentAttachedListener l) {
        mOnFragmentAttachedListener = l;
    }
}
