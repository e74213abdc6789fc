package com.tordevio.app.loads.event;

import com.tordevio.app.loads.workflow.WorkflowManager;

/**
 * Event carrying the outcome of sending a workflow action: its load reference, its stop number
 * (null for a load-level action) and the send status.
 */
public class WorkflowResponseEvent {

    protected String mLoadReference;
    protected Long mStopNumber;
    protected WorkflowManager.Status mStatus;

    public WorkflowResponseEvent(String loadReference, Long stopNumber, WorkflowManager.Status status) {
        mLoadReference = loadReference;
        mStopNumber = stopNumber;
        mStatus = status;
    }

    public String getLoadReference() {
        return mLoadReference;
    }

    public Long getStopNumber() {
        return mStopNumber;
    }

    public WorkflowManager.Status getStatus() {
        return mStatus;
    }
}
