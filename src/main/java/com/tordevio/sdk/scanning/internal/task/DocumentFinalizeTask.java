/*
 * Sends a PUT to the backend's upload token endpoint for one document, which tells the backend the
 * document's upload is finished. The constructor stores the document, its RemoteDocument form, the
 * authentication, the config and a shared Volley queue. perform builds a form request from these
 * and adds it to the queue. The listener gets onBegin and a zero-progress update before the
 * request is queued, then onComplete with the raw server JSON or onError flagged actionable.
 */
package com.tordevio.sdk.scanning.internal.task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.internal.RemoteDocument;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.util.FormJsonRequest;
import com.tordevio.sdk.util.IConfig;

import java.util.Map;

import org.json.JSONObject;

public class DocumentFinalizeTask extends BackendTask {
    protected RequestQueue mRequestQueue;
    protected Authentication mAuth;
    protected IConfig mConfig;
    protected Document mDocument;
    protected RemoteDocument mRemoteDocument;

    public DocumentFinalizeTask(Document document, Authentication auth, IConfig config, RequestQueue caller) {
        mDocument = document;
        mRemoteDocument = new RemoteDocument(document);
        mAuth = auth;
        mConfig = config;
        mRequestQueue = caller;
    }

    @Override
    public void perform(final BackendTaskEventListener listener) {
        // Without backend authentication the method returns at once: no request is sent and the
        // listener is never called.
        if (mAuth == null || mAuth.getDriveAxleAuthentication() == null) {
            return;
        }

        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);

        // The document's fields go out as form parameters serialized with the SDK's Gson setup,
        // and the access token is added to the same map, so it is sent as a form field named
        // auth_token.
        Map<String,String> params = mRemoteDocument.asUploadTokenParams(DocumentManager.createGson());
        params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());

        // The path ends in the document's UUID, so the PUT targets the upload token created for
        // this document.
        Request<JSONObject> request = new FormJsonRequest(
                Request.Method.PUT,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens/" + mDocument.getUuid(),
                params,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onComplete(DocumentFinalizeTask.this, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The text comes from the error's own message, then from its cause's
                        // message. For example, a cause with no message yields "Communications
                        // failure", while an error with neither a message nor a cause yields
                        // "Communications failure." with a trailing period.
                        String m = error.getMessage();
                        if (m == null && error.getCause() != null) {
                            m = error.getCause().getMessage();
                            if (m == null) m = "Communications failure";
                        }
                        if (m == null) m = "Communications failure.";
                        listener.onError(DocumentFinalizeTask.this, "Unable to upload: " + m, true);
                    }
                }
        );

        // Both callbacks run before the request is queued, so the listener hears of the start
        // before any response can be delivered.
        listener.onBegin(this);
        listener.onUpdate(this, 0);

        mRequestQueue.add(request);
    }
}
