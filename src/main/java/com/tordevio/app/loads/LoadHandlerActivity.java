/*
 * Routes a deep link to a screen: it reads the order number from the second path segment, looks
 * the load up in LoadManager, starts one activity and finishes itself. Trip-planner loads go to
 * LoadWorkActivity when HERE credentials exist, tablets get the list, and everything else goes to
 * the detail screen.
 */
package com.tordevio.app.loads;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.inject.InjectingActivity;

import javax.inject.Inject;

/**
 * Handles a deep link carrying an order number and decides whether to present
 * a LoadWorkActivity, a LoadListActivity or a LoadDetailActivity.
 *
 */
public class LoadHandlerActivity extends InjectingActivity {
    private static final String LOG_TAG = LoadHandlerActivity.class.getName();

    @Inject protected LoadManager mLoadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tablet flag comes from a boolean resource.
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);

        // Load by Order number
        if (getIntent().getData() != null) {
            String orderNumber = getIntent().getData().getPathSegments().get(1);
            Load load = mLoadManager.getLoadByOrderNumber(orderNumber);
            if (load == null) {
                Log.w(LOG_TAG, "No load found for Order number: " + orderNumber);
            }

            // All three conditions must hold, so a missing load never reaches LoadWorkActivity.
            if (((Application) getApplication()).hasHereCredentials() && load != null && load.isTripPlannerEnabled()) {
                Intent intent = new Intent(this, LoadWorkActivity.class);
                intent.putExtra(LoadDetailActivity.ARG_LOAD_ID, load.getId());
                startActivity(intent);
            } else if (load != null && isTablet) {
            // For tablets, start this activity with the list
                Intent intent = new Intent(this, LoadListActivity.class);
                if (load != null) {
                    intent.putExtra(LoadDetailActivity.ARG_LOAD_ID, load.getId());
                }
                startActivity(intent);
            } else {
                // Also reached when the load is null; LoadDetailActivity then gets no id and logs
                // a warning.
                Intent intent = new Intent(this, LoadDetailActivity.class);
                if (load != null) {
                    intent.putExtra(LoadDetailActivity.ARG_LOAD_ID, load.getId());
                }
                startActivity(intent);
            }

            // Finishes only when the intent carried data, after starting the chosen activity.
            finish();
        }
    }
}
