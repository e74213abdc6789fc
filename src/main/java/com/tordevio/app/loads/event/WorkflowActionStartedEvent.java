package com.tordevio.app.loads.event;

import com.tordevio.sdk.util.Action;

/**
 * Event posted just before a workflow action's form opens: the action, the load's id and the
 * stop's number (null for a load-level action), so that its result can be tied to them.
 */
public class WorkflowActionStartedEvent {

    protected Action mAction;
    protected String mLoadId;
    protected Long mStopNumber;

    public WorkflowActionStartedEvent(Action action, String loadId, Long stopNumber) {
        mAction = action;
        mLoadId = loadId;
        mStopNumber = stopNumber;
    }

    public Action getAction() {
        return mAction;
    }

    public String getLoadId() {
        return mLoadId;
    }

    public Long getStopNumber() {
        return mStopNumber;
    }
}
