package com.tordevio.app.loads.event;

import com.tordevio.sdk.loads.dao.WorkflowAction;

/**
 * Event posted when a stored workflow action is sent to the server again.
 */
public class PendingWorkflowActionStartedEvent {

    protected WorkflowAction mWorkflowAction;

    public PendingWorkflowActionStartedEvent(WorkflowAction workflowAction) {
        mWorkflowAction = workflowAction;
    }

    public WorkflowAction getWorkflowAction() {
        return mWorkflowAction;
    }
}
