package com.tordevio.sdk.util.inject;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Provides dependency injection in the same way as {@link InjectingActivity} but derives from androidx
 * components.
 */
public class InjectingAppCompatActivity extends AppCompatActivity {

    /**
     * Same injection as InjectingActivity: after super.onCreate, and it requires an
     * InjectingApplication.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplication()).getObjectGraph().inject(this);
    }

}
