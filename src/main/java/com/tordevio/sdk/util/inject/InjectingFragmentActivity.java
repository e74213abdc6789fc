package com.tordevio.sdk.util.inject;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Superclass for all Injecting FragmentActivities. Do not use this directly
 * unless it is necessary. Instead use the most explicit subclass possible.<br/>
 * Use this whenever possible for your Activities, as that makes it easier to
 * switch between Standard Activity classes.
 */
public class InjectingFragmentActivity extends FragmentActivity {

    /**
     * Injects after super.onCreate, so injected fields are unavailable during the superclass's
     * creation. The application must be an InjectingApplication.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }

}
