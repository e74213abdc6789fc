/*
 * Creates the backend upload token for a document by POSTing the document's fields as a form, then
 * hands the token object to the listener. Authentication is optional here: the access token is
 * attached only when present. The listener gets no onBegin or progress callbacks, only onComplete
 * or onError. Success requires the reply to wrap the token under "upload_token", and onComplete
 * receives that inner object, not the whole reply. A failure passes on the server's own "error"
 * text when the body carries one and a generic message otherwise, always flagged actionable.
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

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentInitializeTask extends BackendTask {
    protected RequestQueue mRequestQueue;
    protected Authentication mAuth;
    protected IConfig mConfig;
    protected Document mDocument;
    protected RemoteDocument mRemoteDocument;

    public DocumentInitializeTask(Document document, Authentication auth, IConfig config, RequestQueue caller) {
        mDocument = document;
        mRemoteDocument = new RemoteDocument(document);
        mAuth = auth;
        mConfig = config;
        mRequestQueue = caller;
    }

    @Override
    public void perform(final BackendTaskEventListener listener) {
        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accepts", "application/json");

        // This is the same parameter set the finalize PUT sends, built from the RemoteDocument
        // wrapper with the SDK's Gson instance.
        Map<String,String> params = mRemoteDocument.asUploadTokenParams(DocumentManager.createGson());
        if (mAuth != null && mAuth.getDriveAxleAuthentication() != null) {
            params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());
        }

        Request<JSONObject> request = new FormJsonRequest(
                Request.Method.POST,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens",
                params,
                headers,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without an upload_token key, such as an empty object, is
                        // reported as an unexpected response instead of being passed on.
                        if (response.has("upload_token")) {
                            try {
                                // getJSONObject throws if the key holds something other than an
                                // object, for example a plain string, and that exception's text
                                // becomes the error message.
                                JSONObject object = response.getJSONObject("upload_token");
                                listener.onComplete(DocumentInitializeTask.this, object);
                            } catch (JSONException e) {
                                listener.onError(DocumentInitializeTask.this, e.toString(), true);
                            }
                        } else {
                            listener.onError(DocumentInitializeTask.this, "Unable to upload. Unexpected response from server.", true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        JSONObject obj = null;
                        try {
                            // The error body is decoded as UTF-8 and parsed as JSON only when
                            // Volley supplied a network response with data. A timeout or a
                            // connection failure has none, so obj stays null and the generic
                            // message is used.
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                obj = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                            }
                            if (obj != null && obj.has("error")) {
                                String errorMsg = obj.getString("error");
                                // An empty error string counts as a missing one, so {"error":""}
                                // produces "Unable to upload.".
                                if (errorMsg.length() > 0) {
                                    listener.onError(DocumentInitializeTask.this, errorMsg, true);
                                    return;
                                }
                            }
                            listener.onError(DocumentInitializeTask.this, "Unable to upload.", true);
                        } catch (JSONException e1) {
                            listener.onError(DocumentInitializeTask.this, "Unable to upload.", true);
                        } catch (UnsupportedEncodingException e2) {
                            e2.printStackTrace();
                            listener.onError(DocumentInitializeTask.this, "Unable to upload.", true);
                        }
                    }
                }
        );

        mRequestQueue.add(request);
    }
}
