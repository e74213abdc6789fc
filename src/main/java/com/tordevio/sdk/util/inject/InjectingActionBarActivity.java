package com.tordevio.sdk.util.inject;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Superclass for all Injecting ActionBarActivities.<br/>
 * Use this whenever possible for your Activities, as that makes it easier to
 * switch between Standard Activity classes.
 */
public class InjectingActionBarActivity extends AppCompatActivity {

    /**
     * Injection follows super.onCreate, so injected fields are unset during the superclass's work.
     * The application must be an InjectingApplication, or the cast throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }
    /**
     * Empty hook for subclasses.
     */
    protected void removeActionBarSpace() {} // left blank here for subclasses to override
}
