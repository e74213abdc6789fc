package com.tordevio.app.loads.event;

import com.tordevio.sdk.loads.Load;

/**
 * Event carrying the load as it stands after a workflow action was applied.
 */
public class WorkflowActionFinishedEvent {

    protected Load mLoad;

    public WorkflowActionFinishedEvent(Load load) {
        mLoad = load;
    }

    public Load getLoad() {
        return mLoad;
    }
}
