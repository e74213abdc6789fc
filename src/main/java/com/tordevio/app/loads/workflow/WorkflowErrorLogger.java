package com.tordevio.app.loads.workflow;

import android.util.Log;

import com.tordevio.app.analytics.Analytics;

/**
 * Reports errors of the offline workflow script as non-fatal exceptions.
 */
public class WorkflowErrorLogger implements WorkflowAnalyzer.ErrorLogger {
    private static final String LOG_TAG = WorkflowErrorLogger.class.getName();

    @Override
    public void log(Exception e) {
        Log.e(LOG_TAG, "Workflow error: " + e.getMessage(), e);
        Analytics.logException(e);
    }
}
