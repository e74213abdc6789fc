/*
 * Sends workflow actions to the server as JSON PUT requests, keeps them in a local greenDAO table,
 * and marks each one integrated once the server accepts it or rejects it with a 4xx status. When a
 * send fails, the load is flagged as having pending workflows and rebuilt locally by running the
 * offline workflow transform over the stored server copy, the unintegrated actions and the saved
 * load changes. Pending actions are replayed per load on a background thread, oldest first, and a
 * shared id set stops two replays of one load from overlapping. Results reach the UI as EventBus
 * events posted on the main thread.
 */
package com.tordevio.app.loads.workflow

import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import com.tordevio.app.Application
import com.tordevio.app.Prefs
import com.tordevio.app.loads.command.MoveLocationCommand
import com.tordevio.app.loads.event.LoadChangedEvent
import com.tordevio.app.loads.event.PendingWorkflowActionStartedEvent
import com.tordevio.app.loads.event.WorkflowResponseEvent
import com.tordevio.sdk.auth.SessionManager
import com.tordevio.sdk.loads.Coordinate
import com.tordevio.sdk.loads.Load
import com.tordevio.sdk.loads.LoadManager
import com.tordevio.sdk.loads.dao.DaoMaster
import com.tordevio.sdk.loads.dao.DaoSession
import com.tordevio.sdk.loads.dao.LoadDao
import com.tordevio.sdk.loads.dao.WorkflowAction
import com.tordevio.sdk.loads.dao.WorkflowActionDao
import com.tordevio.sdk.loads.event.LoadWorkEvent
import com.tordevio.sdk.messaging.ConversationManager
import com.tordevio.sdk.messaging.dao.LoadChange
import com.tordevio.sdk.util.IConfig
import com.tordevio.sdk.util.UserAgent
import com.tordevio.sdk.util.inject.InjectingApplication
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import de.greenrobot.event.EventBus

import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import javax.inject.Inject

import kotlin.jvm.JvmField

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The application must be an InjectingApplication, because the cast in init throws otherwise.
 */
class WorkflowManager(var application: Application) {
    /**
     * SUCCESS means the request completed within the wait. FAILURE covers interruption, HTTP or
     * network errors and timeouts. ERROR appears only after a FAILURE when the local transform
     * returned null.
     */
    enum class Status {
        SUCCESS, FAILURE, ERROR
    }

    internal val LOG_TAG = javaClass.canonicalName

    @Inject
    @JvmField
    var mConfig: IConfig? = null

    @Inject
    @JvmField
    var mConversationManager: ConversationManager? = null

    @Inject
    @JvmField
    var mRequestQueue: RequestQueue? = null

    @Inject
    @JvmField
    var mLoadManager: LoadManager? = null
    /**
     * Holds the ids of loads whose pending actions are being replayed. It is synchronized because
     * it is touched from the calling thread and from background threads.
     */
    val mProcessing: MutableSet<String> = Collections.synchronizedSet(HashSet())

    @Inject
    @JvmField
    var mSessionManager: SessionManager? = null

    val mSession: DaoSession
    var mDao: WorkflowActionDao

    init {
        (application as InjectingApplication).getObjectGraph().inject(this)
        this.mSession = DaoMaster(getDatabaseHelper().getWritableDatabase()).newSession()
        this.mDao = mSession.getWorkflowActionDao()
    }

    /**
     * Builds a new Gson on every call. With LOWER_CASE_WITH_UNDERSCORES, a field named stopNumber
     * is written as stop_number.
     */
    open fun getGson(): Gson {
        val builder = GsonBuilder()
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        return builder.create()
    }

    /**
     * Blocks the calling thread for up to 15 seconds while waiting on the Volley future, so
     * callers in this class run it inside doAsync.
     */
    open fun sendSynchronous(workflowAction: WorkflowAction, load: Load): Status {
        val future = RequestFuture.newFuture<String>()

        workflowAction.setAction(workflowAction.getAction())
        workflowAction.setData(workflowAction.getData())

        val body = getGson().toJson(workflowAction)
        // For load reference A1 and uuid U, the path ends in /loads/A1/actions/U. Reusing the uuid
        // lets a resend address the same server resource.
        val url = mConfig!!.getBaseUrl() + "/loads/" + workflowAction.getLoadReference() + "/actions/" + workflowAction.getUuid()
        Log.d(LOG_TAG, "Putting WorkflowAction to: " + url)

        // The future acts as both the success and the error listener. get() therefore returns the
        // body or throws an ExecutionException that wraps the VolleyError.
        val req = object : StringRequest(Request.Method.PUT, url, future, future) {
            @Throws(AuthFailureError::class)
            override fun getBody(): ByteArray {
                Log.d(LOG_TAG, "Body: " + body)

                return body.toByteArray()
            }

            override fun getHeaders(): MutableMap<String, String> {
                val headers = UserAgent.createHeaders(mConfig)
                headers.put("Authorization", "Token token=" + mSessionManager?.getAuthentication()?.getToken())
                headers.put("Accept", "application/json")
                headers.put("Content-Type", "application/json")
                return headers
            }

            // Logs the status and trace header, then leaves parsing to StringRequest.
            override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
                val traceId = response?.headers?.get("x-amzn-trace-id")
                val status = response?.statusCode
                Log.i(LOG_TAG, "Response status: " + status + "; x-amzn-trace-id " + traceId)
                return super.parseNetworkResponse(response)
            }
        }

        mRequestQueue?.add(req)
        // The initial timeout is 2000 ms with 4 retries and a backoff multiplier of 4, so attempt
        // timeouts grow 2000, 10000, 50000 ms. The 15-second wait below caps the whole exchange,
        // and later attempts end in the TimeoutException branch.
        req.setRetryPolicy(DefaultRetryPolicy(2000, 4, 4.0f))

        var status: Status
        try {
            // The response body is ignored. Any completed request counts as success, and setting
            // integratedAt removes the action from loadPendingWorkflowActions.
            future.get(15, TimeUnit.SECONDS)
            workflowAction.setIntegratedAt(Date())
            status = Status.SUCCESS
        } catch (e: InterruptedException) {
            Log.d(LOG_TAG, "InterruptedException: ", e)
            status = WorkflowManager.Status.FAILURE
        } catch (e: ExecutionException) {
            Log.d(LOG_TAG, "ExecutionException: ", e)
            status = WorkflowManager.Status.FAILURE
            val cause = e.cause
            if (cause is VolleyError) {
                if (cause.networkResponse != null) {
                    Log.d(LOG_TAG, "VolleyError: " + cause + ".class")

                    val statusCode = cause.networkResponse.statusCode
                    Log.d(LOG_TAG, "Failed putting WA with status " + statusCode + ": " + cause.message)

                    // if the server has valid issues with this workflow action (4xx status code) mark it as integrated
                    val isValidationIssue = (statusCode >= 400 && statusCode < 500)
                    // A 4xx response, such as 422, marks the action integrated so it is never
                    // resent, yet the status stays FAILURE. A 5xx response or a missing response
                    // leaves the action pending for a later replay.
                    if (isValidationIssue) {
                        workflowAction.setIntegratedAt(Date())
                    }
                }
            }
        } catch (e: TimeoutException) {
            Log.d(LOG_TAG, "TimeoutException")
            e.printStackTrace()
            status = WorkflowManager.Status.FAILURE
        }

        // Runs for every outcome, so a new action that failed is stored and can be replayed later.
        saveWorkflowAction(workflowAction)

        // After a failure, the server-side state is unknown, so the load is rebuilt from local
        // data instead of being trusted as sent.
        if (status == Status.FAILURE) {
            load.clearWorkflowActions()
            load.setHasPendingWorkflows(true)

            // here we are dealing with a synchronous call,
            // so to update the transformed load, we need to process the pending workflows in the DB
            // *above* to get the saved load back, and then apply the transform,
            // and then we can overwrite the DB load object with the load object from the transform
            var unsavedTransformedLoad = transformLoad(load)
            if (unsavedTransformedLoad != null) {
                // LoadManager carries stop state between the original and the transformed load
                // before the transformed load is stored.
                mLoadManager?.transferStopState(unsavedTransformedLoad, load)
                mLoadManager?.updateLoad(unsavedTransformedLoad)
            } else {
                // Without a transform result, the cleared and flagged load is stored as it is and
                // the caller gets ERROR.
                Log.d(LOG_TAG, "Transformed load is null")
                mLoadManager?.updateLoad(load)
                status = Status.ERROR
            }
        }

        return status
    }

    /**
     * Returns immediately. The outcome arrives as a WorkflowResponseEvent carrying the load
     * reference, the stop number and the status.
     */
    open fun send(workflowAction: WorkflowAction, load: Load) {
        doAsync {
            val status = sendSynchronous(workflowAction, load)
            uiThread {
                EventBus.getDefault().post(WorkflowResponseEvent(workflowAction.getLoadReference(), workflowAction.getStopNumber(), status))
            }
        }
    }

    /**
     * Only loads flagged as pending are replayed, and each starts its own background run.
     */
    open fun processAllPendingWorkflows() {
        mLoadManager?.getLoads()?.forEach() {
            if(it.hasPendingWorkflows()) {
                processPendingWorkflows(it)
            }
        }
    }

    open fun processPendingWorkflows(load: Load) {
        Log.d(LOG_TAG, "processPendingWorkflows() for load: " + load.getId())

        // Guard against overlapping runs for the same load while the background loop below is
        // active; other loads' pending actions are processed alongside it.
        if (!mProcessing.add(load.getId())) {
            Log.d(LOG_TAG, "Already processing workflows...")
            return
        }

        doAsync {
            var pendingWorkflowsSucceeded = true

            // The actions are ordered by ascending id, so they are sent oldest first. The loop
            // stops at the first non-success, and the remaining actions stay pending. The failing
            // send has already stored its transformed load.
            for (workflowAction in loadPendingWorkflowActions(load.getId())) {
                EventBus.getDefault().post(PendingWorkflowActionStartedEvent(workflowAction))
                if (sendSynchronous(workflowAction, load) != Status.SUCCESS) {
                    Log.d(LOG_TAG, "Got a workflow failure, aborting...")
                    pendingWorkflowsSucceeded = false
                    break
                }
            }

            // The flag is cleared and the load synchronized only when every pending action
            // succeeded, or when there were none.
            if (pendingWorkflowsSucceeded) {
                Log.d(LOG_TAG, "Successfully processed all workflows...")

                load.setHasPendingWorkflows(false)
                load.clearWorkflowActions()
                mLoadManager?.updateLoad(load)
                mLoadManager?.synchronize()
            }

            // Releases the guard after both success and abort, so a later call can replay this
            // load again.
            mProcessing.remove(load.getId())
        }
    }


    open fun saveWorkflowAction(workflowAction: WorkflowAction) {
        Log.d(LOG_TAG, "saveWorkflowAction()")
        // A null id means the entity was never stored. greenDAO's insert assigns the row key to
        // the entity, so the next save of that object updates the row.
        if (workflowAction.getId() == null) {
            mDao.insert(workflowAction)
        } else {
            mDao.update(workflowAction)
        }
    }

    open fun deleteWorkflowActions(loadReference: String) {
        Log.d(LOG_TAG, "Delete WorkflowActions for: " + loadReference)
        doAsync {
            val deleteQuery = mDao.queryBuilder()
                    .where(WorkflowActionDao.Properties.LoadReference.eq(loadReference))
                    .buildDelete()
            // This delete leaves already loaded entities in the session's identity scope. Clearing
            // the session afterwards keeps later queries from returning the deleted objects.
            deleteQuery.executeDeleteWithoutDetachingEntities()
            mSession.clear()
            uiThread {
                Log.i(LOG_TAG, "Deleted all WorkflowActions for: " + loadReference)
            }
        }
    }

    /**
     * Returns only actions not yet integrated for this load, ordered by ascending id. The list is
     * empty when there are none.
     */
    open fun loadPendingWorkflowActions(loadReference: String): List<WorkflowAction> {
        Log.d(LOG_TAG, "Load pending WorkflowActions for: " + loadReference)
        var queryBuilder = mDao.queryBuilder()
        return queryBuilder
                .where(queryBuilder.and(
                        WorkflowActionDao.Properties.LoadReference.eq(loadReference),
                        WorkflowActionDao.Properties.IntegratedAt.isNull()))
                .orderAsc(WorkflowActionDao.Properties.Id)
                .list()
    }

    /**
     * The load lookup matches on LoadNumber. If no row matches, the event is still posted, with a
     * null load.
     */
    open fun getLoadAndPreferences(loadReference: String) {
        Log.d(LOG_TAG, "getLoadAndPreferences() for: " + loadReference)
        doAsync {
            var load: Load? = null
            var daoLoad = mSession.getLoadDao().queryBuilder()
                    .where(LoadDao.Properties.LoadNumber.eq(loadReference))
                    .unique()
            if (daoLoad != null) {
                load = daoLoad.getLoad(LoadManager.createGson())
            }
            var prefs = mConversationManager?.getRoutePreferences(loadReference)

            uiThread {
                EventBus.getDefault().post(LoadWorkEvent(load, prefs))
            }
        }
    }

    open fun getServerLoad(loadReference: String): Load? {
        Log.d(LOG_TAG, "getServerLoad() for: " + loadReference)
        // unique() yields null when no row matches and throws when several do.
        val daoLoad = mSession.getLoadDao().queryBuilder()
                .where(LoadDao.Properties.LoadNumber.eq(loadReference))
                .unique()
        return daoLoad?.getServerLoad(LoadManager.createGson())
    }

    /**
     * Every call runs the logout check before building the helper. greenDAO's DevOpenHelper drops
     * and recreates its tables when the schema version changes.
     */
    protected open fun getDatabaseHelper(): DaoMaster.DevOpenHelper {
        mSessionManager?.logoutIfUnauthenticated()
        return DaoMaster.DevOpenHelper(application, "com.tordevio.sdk.loads", null)
    }

    /**
     * The transform starts from the stored server copy and applies the pending workflow actions,
     * followed by the saved load changes. It may return null.
     */
    open fun transformLoad(load: Load): Load? {
        var code = mLoadManager?.getJavascript(load.getOfflineWorkflowJavascriptUrl())

        var transformerInput = ArrayList<Any>()
        var serverDaoLoad = getServerLoad(load.getId())
        var carrier = Prefs.getIdentity(application)
        var errorHandler = WorkflowErrorLogger()
        var analyzer = WorkflowAnalyzer(code, errorHandler)

        var workflowActions = loadPendingWorkflowActions(load.getId())
        var loadChanges = mConversationManager?.loadLoadChanges(load.getId())

        transformerInput.addAll(workflowActions)
        // Throws a NullPointerException if mConversationManager was not injected.
        transformerInput.addAll(loadChanges!!)

        transformerInput.forEach() {
            if (it is LoadChange) {
                it.getData()
            } else if (it is WorkflowAction) {
                it.getData()
            }
        }

        var workflowCode = load.getWorkflowCode();
        Log.d(LOG_TAG, "Workflow code: " + workflowCode)
        var workflowGraph = mConversationManager?.loadWorkflowGraph(workflowCode)

        // The carrier identity from Prefs and the workflow graph for the load's workflow code are
        // passed with the inputs. Script errors go to the WorkflowErrorLogger.
        return analyzer.transform(carrier, serverDaoLoad, transformerInput, workflowGraph)
    }

    /**
     * Records a move_location change for one stop of the stored server load and rebuilds the load
     * with the transform. A LoadChangedEvent is posted, with a null load if the transform failed.
     */
    open fun saveLoadChange(loadReference: String, stopNumber: Long, coordinate: Coordinate) {
        doAsync {
            var serverLoad = getServerLoad(loadReference)
            var stop = serverLoad?.getStop(stopNumber)

            var command = MoveLocationCommand()
            command.setNewLocation(coordinate)
            command.setStop(stop)

            var change = mConversationManager?.createLoadChange(loadReference, "move_location", command)
            mConversationManager?.saveLoadChange(change)

            // Throws if there is no stored load for the reference, and the change saved above is
            // kept anyway.
            var load = transformLoad(serverLoad!!)
            if (load != null) {
                mLoadManager?.updateLoad(load)
            }

            uiThread {
                EventBus.getDefault().post(LoadChangedEvent(load))
            }
        }
    }

}
