package com.tordevio.sdk.util.inject;

import android.app.Activity;
import android.os.Bundle;

/**
 * Superclass for all Injecting Activities. Do not use this directly unless it
 * is necessary. Instead use the most explicit subclass possible.
 */
public class InjectingActivity extends Activity {

    /**
     * Fields are injected only after super.onCreate returns. A non-InjectingApplication
     * application makes the cast throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }

}
