/*
 * Converts an SDK scanning document into an object whose exposed fields are serialized as JSON for
 * the backend, and into the form fields of an upload-token request. The constructor copies the
 * document's metadata and builds one image transformation per page by wrapping each page in a
 * RemoteDocumentPage. asUploadTokenParams then emits those values under bracketed
 * "upload_token[...]" keys, using the caller's Gson to encode the structured values.
 */
package com.tordevio.sdk.scanning.internal;

import android.text.TextUtils;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a document that will be serialized directly to the backend as JSON.
 */
public class RemoteDocument
{
    private static final String LOG_TAG = RemoteDocument.class.getName();

    protected List<DocumentPage> pages;

    @Expose
    protected String[] documentTypes;
    @Expose
    protected String loadNumber;
    @Expose
    protected String loadReference;
    @Expose
    protected String billOfLadingNumber;
    @Expose
    protected String email;
    @Expose
    protected String uuid;
    @Expose
    protected String localUuid;
    @Expose
    protected JsonElement customMetadata;
    @Expose
    protected String rescanRequestId;
    @Expose
    protected Integer customerId;
    @Expose
 	protected Date sentDate;
    /**
     * Serialized under the snake_case name "thumbnail_url" rather than the field name; the copying
     * constructor never sets it.
     */
    @Expose
	@SerializedName("thumbnail_url")
    protected String thumbnailUrl;
    @Expose
	protected String launchUri;
    /**
     * One entry per page, in the order the document lists its pages; it is sent only through
     * asUploadTokenParams.
     */
    protected List<Transformation> transformations;

    public RemoteDocument() {
    }
    
    /**
     * The document's getPages() must not return null, because the loop below iterates it directly.
     */
    public RemoteDocument(Document document) {
        super();
        this.pages = document.getPages();
        this.documentTypes = document.getDocTypes();
        this.loadNumber = document.getLoadNumber();
        this.loadReference = document.getLoadReference();
        this.billOfLadingNumber = document.getBillOfLadingNumber();
        this.email = document.getEmail();
        this.uuid = document.getUuid();
        this.localUuid = document.getLocalUuid();
        this.customMetadata = document.getCustom();
        this.sentDate = document.getSentDate();
		this.rescanRequestId = document.getRescanRequestId();
        this.customerId = document.getCustomerId();
        this.launchUri = document.getLaunchUri();
        
        this.transformations = new ArrayList<Transformation>();
        for (DocumentPage page : pages) {
            RemoteDocumentPage remotePage = new RemoteDocumentPage(page);
            transformations.add(remotePage.getImageTransformation());
        }
        
    }

    /**
     * Each optional value is added only when non-null, so an absent field is left out of the map
     * rather than sent empty. Document types are joined with "|", so {"bol", "pod"} becomes
     * "bol|pod".
     */
    public Map<String, String> asUploadTokenParams(Gson gson) {
        HashMap<String, String> params = new HashMap<String, String>();
        
        if (documentTypes != null) {
            params.put("upload_token[document_types]", TextUtils.join("|", documentTypes));
        }
        
        if (loadNumber != null) {
            params.put("upload_token[loadNumber]", loadNumber);
        }
        
        if (loadReference != null) {
            params.put("upload_token[load_reference]", loadReference);
        }
        
        if (billOfLadingNumber != null) {
            params.put("upload_token[billOfLadingNumber]", billOfLadingNumber);
        }
        
        if (email != null) {
            params.put("upload_token[email]", email);
        }
        
        if (customerId != null) {
        	params.put("upload_token[account_id]", String.valueOf(customerId));
        }
        
        if (customMetadata != null) {
            params.put("upload_token[custom_metadata]", gson.toJson(customMetadata));
        }
        
        // Always sent, even for a document with no pages, in which case it is an empty JSON array.
        params.put("upload_token[transformation]", gson.toJson(transformations));
        
        // The backend is asked to pick the recipient only when neither an email nor a customer id
        // was supplied.
        if (email == null && customerId == null) {
        	params.put("upload_token[automatically_set_recipient]", "true");
        }
        
        // Always have the backend assign us a confirmation number
        params.put("upload_token[assign_confirmation_number]", "true");

        if (rescanRequestId != null) {
        	params.put("upload_token[rescan_request_id]", rescanRequestId);
        }

        if (launchUri != null) {
        	params.put("upload_token[launch_uri]", launchUri);
        }
        
        return params;
    }

}
