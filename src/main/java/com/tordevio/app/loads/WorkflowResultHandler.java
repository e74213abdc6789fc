package com.tordevio.app.loads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonParser;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.loads.event.WorkflowActionFinishedEvent;
import com.tordevio.app.loads.event.WorkflowActionStartedEvent;
import com.tordevio.app.loads.event.WorkflowResponseEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.dao.WorkflowAction;
import com.tordevio.sdk.util.Action;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.UUID;

/**
 * Turns the result of a workflow action's form into a WorkflowAction sent through the
 * WorkflowManager. ActionUtil posts a WorkflowActionStartedEvent before opening the form, under
 * request code 6666 for a load action and 7000 + stop number for a stop action; when the send is
 * answered, a WorkflowActionFinishedEvent carries the load as it then stands.
 */
public class WorkflowResultHandler {
    private static final String LOG_TAG = WorkflowResultHandler.class.getName();

    public static final int LOAD_ACTION_REQUEST = 6666;
    public static final int STOP_ACTION_REQUEST = 7000;

    protected Activity mActivity;
    protected LoadManager mLoadManager;
    protected WorkflowManager mWorkflowManager;
    protected Load mLoad;
    protected Action mAction;

    public WorkflowResultHandler(Activity activity, LoadManager loadManager, WorkflowManager workflowManager) {
        mActivity = activity;
        mLoadManager = loadManager;
        mWorkflowManager = workflowManager;
    }

    public void registerForEvents() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterForEvents() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void destroy() {
        unregisterForEvents();
        mActivity = null;
        mLoad = null;
    }

    public void setLoad(Load load) {
        mLoad = load;
    }

    /**
     * @return true when the request code belongs to a workflow action
     */
    public boolean handle(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOAD_ACTION_REQUEST && requestCode < STOP_ACTION_REQUEST) {
            return false;
        }
        Log.d(LOG_TAG, "handle(): " + requestCode + " - " + resultCode);

        if (resultCode != NewConversationActivity.RESULT_NEW_WORKFLOW_ACTION || data == null
                || mLoad == null || mAction == null) {
            return true;
        }

        Long stopNumber = requestCode == LOAD_ACTION_REQUEST ? null : (long) (requestCode - STOP_ACTION_REQUEST);

        WorkflowAction workflowAction = new WorkflowAction();
        workflowAction.setUuid(UUID.randomUUID().toString());
        workflowAction.setLoadReference(mLoad.getId());
        workflowAction.setStopNumber(stopNumber);
        workflowAction.setAction(mAction);
        String values = data.getStringExtra(NewConversationFormActivity.RESULT_WORKFLOW_ACTION_DATA);
        if (values != null) {
            workflowAction.setData(JsonParser.parseString(values).getAsJsonObject());
        }

        // The buttons show their progress until the answer arrives.
        Stop stop = stopNumber == null ? null : mLoad.getStop(stopNumber);
        if (stop != null) {
            stop.setActionTriggered(new Date());
        } else {
            mLoad.setActionTriggered(new Date());
        }

        mWorkflowManager.send(workflowAction, mLoad);
        return true;
    }

    public void onEvent(WorkflowActionStartedEvent event) {
        Log.d(LOG_TAG, "WorkflowActionStartedEvent: " + event.getLoadId() + ", " + event.getStopNumber());
        mAction = event.getAction();
    }

    public void onEvent(WorkflowResponseEvent event) {
        Log.d(LOG_TAG, "WorkflowResponseEvent: " + event.getLoadReference() + ", " + event.getStatus());
        if (mLoad == null || !mLoad.getId().equals(event.getLoadReference())) {
            return;
        }

        switch (event.getStatus()) {
            case SUCCESS:
                Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_ONLINE);
                break;
            case FAILURE:
                Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_OFFLINE);
                break;
            default:
                Analytics.logEvent(Analytics.LoadsEvent.WORKFLOW_ACTION_ERROR);
                break;
        }

        Load load = mLoadManager.getLoad(event.getLoadReference());
        EventBus.getDefault().post(new WorkflowActionFinishedEvent(load != null ? load : mLoad));
    }
}
