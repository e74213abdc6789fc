/*
 * Runs a JavaScript workflow in an embedded V8 runtime to turn a Load into a new Load. The
 * constructor creates the runtime, executes the server script and keeps a handle to the global
 * JSON object. transform serializes its inputs with Gson, turns them into JS objects with
 * JSON.parse, calls the script's executeWorkflow, and converts the returned JS object back into a
 * Load through toJsonElement and Gson. transform releases the JSON handle and the runtime when it
 * finishes, so each instance supports a single transform call; with a null script both are
 * released in the constructor instead.
 */
package com.tordevio.app.loads.workflow;

import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class WorkflowAnalyzer {
    private static final String LOG_TAG =
            WorkflowAnalyzer.class.getName();

    /* initial script to be executed */
    private String serverScript;
    private ErrorLogger errorLogger;

    private V8 runtime;
    /**
     * Handle to the runtime's global JSON object, used only to call JSON.parse on each serialized
     * input.
     */
    V8Object json;

    public WorkflowAnalyzer(String serverScript, ErrorLogger errorLogger){
        this.serverScript = serverScript;
        this.errorLogger = errorLogger;
        runtime = V8.createV8Runtime();
        if (serverScript != null){
            try {
                // A failing script is only logged, so construction still succeeds and the failure
                // surfaces later when transform calls executeWorkflow.
                runtime.executeVoidScript(this.serverScript);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error executing server script: " + e.getMessage());
            }
        }
        // The JSON handle is fetched even for a null script, so that it can be released together
        // with the runtime just below.
        json = runtime.getObject("JSON");
        if (serverScript == null) {
            json.release();
            runtime.release();
        }
    }

    public interface ErrorLogger {
        public void log(Exception e);
    }

    /**
     * Returns the workflow's Load; it returns null when there is no script, when the pending
     * actions fail to serialize, or when any step of the script call throws.
     */
    public Load transform(Authentication authentication, Load load, List pendingActions, String workflowGraph) {
        long s = System.currentTimeMillis();

        Gson gson = createGson();

        // The Gson from createGson writes field names in lower case with underscores, so a field
        // named loadId appears as load_id in the JSON the script receives.
        String authenticationJSON = gson.toJson(authentication);
        String loadJSON = gson.toJson(load);
        String pendingActionsJSON = gson.toJson(pendingActions);

        if (pendingActionsJSON == null) {
            errorLogger.log(new Exception("Pending actions string is null."));
            return null;
        }

        Load result = null;
        V8Array parameters = null;
        V8Array v8AuthenticationJSON = null;
        V8Array v8LoadJSON = null;
        V8Array v8PendingActionsJSON = null;
        V8Array workflowGraphJSON = null;
        V8Object authenticationObject = null;
        V8Object loadObject = null;
        V8Object pendingActionsObject = null;
        V8Object workflowGraphObject = null;
        V8Object resultObject = null;

        /* check for scripts, otherwise skip running v8 */
        if (serverScript != null) {
            try {
                v8AuthenticationJSON = new V8Array(runtime).push(authenticationJSON);
                v8LoadJSON = new V8Array(runtime).push(loadJSON);
                v8PendingActionsJSON = new V8Array(runtime).push(pendingActionsJSON);

                // With no graph, workflowGraphObject stays null and is still passed as the fourth
                // argument to executeWorkflow.
                if(workflowGraph == null){
                    Log.i(LOG_TAG, "Workflow graph is null");
                } else {
                    workflowGraphJSON = new V8Array(runtime).push(workflowGraph);
                    workflowGraphObject = json.executeObjectFunction("parse", workflowGraphJSON);
                }
                authenticationObject = json.executeObjectFunction("parse", v8AuthenticationJSON);
                loadObject = json.executeObjectFunction("parse", v8LoadJSON);
                pendingActionsObject = json.executeObjectFunction("parse",
                        v8PendingActionsJSON);

                // The argument order of authentication, load, pending actions and then graph is
                // the order in which executeWorkflow receives them.
                parameters = new V8Array(runtime).push(authenticationObject);
                parameters.push(loadObject);
                parameters.push(pendingActionsObject);
                parameters.push(workflowGraphObject);
                // The cast expects an object result; any other return type throws here and falls
                // into the catch below, which leaves result null.
                resultObject = (V8Object) runtime.executeFunction("executeWorkflow",
                                                                  parameters);
                JsonElement jsonElement = toJsonElement(resultObject);
                // Going through a JSON string lets Gson apply the same naming policy and date
                // format when it maps the script's output onto Load.
                String jsonString = createGson().toJson(jsonElement);
                result = createGson().fromJson(jsonString, Load.class);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error processing workflow script: " + e.getMessage(), e);

                if (errorLogger != null){
                    errorLogger.log(e);
                }
            } finally {
                // Each handle is checked for null because a failure can stop the try block before
                // later handles are created.
                if (resultObject != null) {
                    resultObject.release();
                }
                if (parameters != null) {
                    parameters.release();
                }
                if (v8AuthenticationJSON != null) {
                    v8AuthenticationJSON.release();
                }
                if (v8LoadJSON != null) {
                    v8LoadJSON.release();
                }
                if (v8PendingActionsJSON != null) {
                    v8PendingActionsJSON.release();
                }
                if (workflowGraphJSON != null) {
                    workflowGraphJSON.release();
                }
                if (authenticationObject != null) {
                    authenticationObject.release();
                }
                if (loadObject != null) {
                    loadObject.release();
                }
                if (pendingActionsObject != null) {
                    pendingActionsObject.release();
                }
                if (workflowGraphObject != null) {
                    workflowGraphObject.release();
                }
            }

            // The runtime is released after this call, so any later call to transform would use
            // released handles.
            json.release();
            runtime.release();
        } else{
            Log.d(LOG_TAG, "Javascript is null, skipping execution");
        }

        long e = System.currentTimeMillis();
        // Elapsed time is logged in seconds, e.g. 1500 ms is logged as 1.5.
        Log.d(LOG_TAG, "Time to transform: " + ((e - s)/1000.0f));
        return result;
    }

    /**
     * Converts a V8 value recursively: arrays go through handleArray, objects are converted key by
     * key, and every other value becomes a string primitive, so the JS number 42 becomes "42". A
     * null value yields null, and an undefined object yields an empty JsonObject.
     */
    public static JsonElement toJsonElement(Object obj) {
        if (obj instanceof V8Array) {
            return handleArray((V8Array) obj);
        }

        if (obj instanceof V8Object) {
            JsonObject jsonObject = new JsonObject();
            V8Object v8 = (V8Object) obj;
            if (!v8.isUndefined()) {
                for (String key : v8.getKeys()) {
                    jsonObject.add(key, toJsonElement(v8.get(key)));
                }
            }
            // Each V8 object is released once it has been converted, including the child handles
            // returned by get during the recursion.
            v8.release();
            return jsonObject;
        }

        return obj != null ? new JsonPrimitive(obj.toString()) : null;
    }

    /**
     * Converts the elements in index order through toJsonElement, then releases the array handle.
     */
    private static JsonArray handleArray(V8Array array) {
        JsonArray jsonArray = new JsonArray();

        for (int i=0; i < array.length(); i++) {
            jsonArray.add(toJsonElement(array.get(i)));
        }

        array.release();
        return jsonArray;
    }

    /**
     * transform uses this configuration both to serialize its inputs and to parse the script's
     * result, so field names and dates are read back in the form they were written.
     */
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSZ");
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        return builder.create();
    }

    /*
     * Logs long content in chunks of 4000 characters
     */
    public static void largeLog(String content) {
        // For example, 9000 characters are logged as chunks of 4000, 4000 and 1000.
        if (content.length() > 4000) {
            Log.d(LOG_TAG, content.substring(0, 4000));
            largeLog(content.substring(4000));
        } else {
            Log.d(LOG_TAG, content);
        }
    }

}
