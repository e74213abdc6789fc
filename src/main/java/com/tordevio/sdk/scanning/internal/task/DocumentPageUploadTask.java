/*
 * Uploads one scanned page in three steps: it requests a page upload token, sends the image file
 * to the URL named in that token, then tells the backend the page is done. perform chooses the
 * first step from the page's saved state, so an interrupted upload resumes where it stopped. Each
 * step's success handler starts the next step, and the page object is updated along the way with
 * its uuid, token, timestamp, uploaded flag and finalized flag. saveUploadDetails stores the token
 * details before the file transfer begins. All errors reach the listener flagged actionable.
 */
package com.tordevio.sdk.scanning.internal.task;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.internal.RemoteDocumentPage;
import com.tordevio.sdk.scanning.internal.Requests;
import com.tordevio.sdk.scanning.internal.UploadDescriptor;
import com.tordevio.sdk.util.FormJsonRequest;
import com.tordevio.sdk.util.IConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentPageUploadTask extends BackendTask {
    protected RequestQueue mRequestQueue;
    protected Authentication mAuth;
    protected IConfig mConfig;
    protected Document mDocument;
    protected DocumentPage mDocumentPage;
    protected RemoteDocumentPage mRemoteDocumentPage;

    public DocumentPageUploadTask(Document document, DocumentPage page, Authentication auth, IConfig config, RequestQueue caller) {
        mDocument = document;
        mDocumentPage = page;
        mRemoteDocumentPage = new RemoteDocumentPage(page);
        mAuth = auth;
        mConfig = config;
        mRequestQueue = caller;
    }

    @Override
    public void perform(final BackendTaskEventListener listener) {
        // The uploaded check comes first, so a page whose image has already gone up is never sent
        // again, even if its token is still valid.
        if (mDocumentPage.isUploaded()) {
            finalize(listener);
        } else if (mDocumentPage.isUploadTokenValid()) {
            // Any exception from upload is caught here and reported with its message, not only the
            // JSON errors that upload handles itself.
            try {
                upload(listener);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onError(this, e.getMessage(), true);
            }
        } else {
            initialize(listener);
        }
    }

    protected void initialize(final BackendTaskEventListener listener) {
        // As in finalize, missing backend authentication ends the call with no request and no
        // listener callback.
        if (mAuth == null || mAuth.getDriveAxleAuthentication() == null) {
            return;
        }

        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accepts", "application/json");

        Map<String,String> params = new HashMap<String,String>();
        // A page that already has a uuid from an earlier attempt sends it. A new page sends none
        // and receives its uuid in the response.
        if (mDocumentPage.getUuid() != null) {
            params.put("uuid", mDocumentPage.getUuid());
        }
        params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());

        Request<JSONObject> request = new FormJsonRequest(
                Request.Method.POST,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens/" + mDocument.getUuid() + "/upload_pages",
                params,
                headers,
                new InitializeResponseListener(listener),
                new ErrorListener(listener)
        );

        mRequestQueue.add(request);
    }

    protected void upload(final BackendTaskEventListener listener) {
        JSONObject uploadToken;

        try {
            // The stored token is the JSON text saved by InitializeResponseListener. Its "url"
            // field is the transfer target, and a token without that field throws JSONException,
            // which is reported below.
            uploadToken = new JSONObject(mDocumentPage.getUploadToken());

            // The wrapping listener passes progress and errors straight through, but it turns
            // onBegin into a zero-progress update, so the outer listener's onBegin comes only from
            // finalize. Its onComplete moves on to finalize instead of completing.
            UploadDescriptor uploadDescription = new UploadDescriptor(this, mDocumentPage.getImageSet().getImagePath(), uploadToken, uploadToken.getString("url"), new BackendTaskEventListener() {
                @Override
                public void onBegin(BackendTask task) {
                    listener.onUpdate(task, 0);
                }

                @Override
                public void onUpdate(BackendTask task, int progress) {
                    listener.onUpdate(task, progress);
                }

                @Override
                public void onError(BackendTask task, String errorMessage, boolean actionable) {
                    listener.onError(task, errorMessage, actionable);
                }

                @Override
                public void onComplete(BackendTask task, JSONObject result) {
                    // The page is marked uploaded before finalizing, so if the finalize request
                    // fails, a later perform goes straight to finalize without sending the image
                    // again.
                    mDocumentPage.markUploaded();
                    // The qualified call is required. Inside this anonymous class the name
                    // finalize also finds Object's no-argument finalize, and Java's method lookup
                    // stops at that innermost class, so an unqualified finalize(listener) would
                    // not compile.
                    DocumentPageUploadTask.this.finalize(listener);
                }
            });
            uploadDescription.upload();
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(DocumentPageUploadTask.this, e.toString(), true);
        }
    }

    protected void finalize(final BackendTaskEventListener listener) {
        if (mAuth == null || mAuth.getDriveAxleAuthentication() == null) {
            return;
        }

        Map<String, String> headers = Requests.makeDriveAxleHeaders(mConfig);
        headers.put("Accepts", "application/json");

        Map<String,String> params = new HashMap<>();
        if (mDocumentPage.getUuid() != null) {
            params.put("uuid", mDocumentPage.getUuid());
        }
        params.put("auth_token", mAuth.getDriveAxleAuthentication().getAccessToken());

        // The final path segment is the page uuid, which for a new page was set from the
        // initialize response.
        Request<JSONObject> request = new FormJsonRequest(
                Request.Method.PUT,
                mConfig.getDriveAxleBaseUrl() + "/upload_tokens/" + mDocument.getUuid() + "/upload_pages/" + mDocumentPage.getUuid(),
                params,
                headers,
                new FinalizeResponseListener(listener),
                new ErrorListener(listener)
        );
        // onBegin and zero progress are sent here just before queuing, whether perform reached
        // finalize directly or a transfer led to it.
        listener.onBegin(this);
        listener.onUpdate(this, 0);

        mRequestQueue.add(request);

    }

    protected class InitializeResponseListener implements Response.Listener<JSONObject> {
        protected BackendTaskEventListener mListener;

        public InitializeResponseListener(BackendTaskEventListener listener) {
            mListener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (response.has("upload_token")) {
                try {
                    JSONObject obj = response.getJSONObject("upload_token");
                    // The uuid is set before saving and before upload because finalize builds its
                    // URL from it. The whole token object is kept as a string so that upload, and
                    // later perform calls, can parse it again.
                    mDocumentPage.setUuid(obj.getString("uuid"));
                    mDocumentPage.setUploadToken(obj.toString());
                    // The timestamp records when this token arrived, and saveUploadDetails stores
                    // it together with the token.
                    mDocumentPage.setUploadTokenTimestamp(System.currentTimeMillis());
                    mDocumentPage.saveUploadDetails();
                    upload(mListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onError(DocumentPageUploadTask.this, e.toString(), true);
                }
            } else {
                mListener.onError(DocumentPageUploadTask.this, "Unable to upload. Unexpected response from server.", true);
            }
        }
    }

    protected class FinalizeResponseListener implements Response.Listener<JSONObject> {
        protected BackendTaskEventListener mListener;

        public FinalizeResponseListener(BackendTaskEventListener listener) {
            mListener = listener;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The finalized flag is set before the listener is notified, so the page already shows
            // its final state when onComplete runs.
            mDocumentPage.setFinalized(true);
            mListener.onComplete(DocumentPageUploadTask.this, response);
        }
    }

    protected class ErrorListener implements Response.ErrorListener {
        protected BackendTaskEventListener mListener;

        public ErrorListener(BackendTaskEventListener listener) {
            mListener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The message fallback matches the document finalize task: the error's message first,
            // then its cause's message. "Communications failure" without a period is used only
            // when a cause exists but has no message; with no message and no cause the text ends
            // in a period.
            String m = error.getMessage();
            if (m == null && error.getCause() != null) {
                m = error.getCause().getMessage();
                if (m == null) m = "Communications failure";
            }
            if (m == null) m = "Communications failure.";
            error.printStackTrace();
            mListener.onError(DocumentPageUploadTask.this, "Unable to upload: " + m, true);
        }
    }
}
