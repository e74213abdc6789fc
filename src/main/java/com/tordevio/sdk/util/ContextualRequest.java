/*
 * Volley request that carries a caller-supplied context object of type T through to the response.
 * The parsed result wraps the raw NetworkResponse together with that context in a
 * ContextualResponse, which deliverResponse hands to the success listener. When a string body is
 * given, it is sent as UTF-8 JSON. Otherwise the body and content type fall back to Volley's
 * defaults, with params supplied through getParams.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ContextualRequest<T> extends Request<ContextualResponse<T>> {

	private static final String LOG_TAG = "com.tordevio.sdk.util.ContextualRequest";
	
	/** Default character encoding */
	private static final String PROTOCOL_CHARSET = "utf-8";
	
	/** Default content type */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	/** The successful callback */
	private final Response.Listener<ContextualResponse<T>> mListener;

	/** Request params */
	private final Map<String, String> mParams;
	
	/** Request headers */
	private final Map<String, String> mHeaders;

	/** The context */
	protected T mContext;
	
	/** Request body (if applicable) **/
	protected final String mRequestBody;

	/**
	 * Constructor
	 * 
	 * @param method
	 * @param url
	 * @param params
	 * @param headers
	 * @param listener
	 * @param errorListener
	 * @param context
	 */
	public ContextualRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
			Response.Listener<ContextualResponse<T>> listener, Response.ErrorListener errorListener, T context) {
		super(method, url, errorListener);
		
		mListener = listener;
		mParams = params;
		mHeaders = headers;
		mContext = context;
		// With no string body, getBody and getBodyContentType defer to Volley, which builds the
		// body from getParams.
		mRequestBody = null;
	}
	
	public ContextualRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
			String requestBody, Response.Listener<ContextualResponse<T>> listener, Response.ErrorListener errorListener, T context) {
		super(method, url, errorListener);
		
		mListener = listener;
		mParams = params;
		mHeaders = headers;
		mContext = context;
		mRequestBody = requestBody;
	}

	@Override
	public void deliverResponse(ContextualResponse<T> response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<ContextualResponse<T>> parseNetworkResponse(
			NetworkResponse response) {
		// A not-modified reply that carries no data turns caching off for this request.
		if (response.notModified && response.data == null) {
			setShouldCache(false);
		}

		// The body is not parsed here: the raw response and the stored context go to the listener
		// as they are, with cache metadata taken from the response headers.
		return Response.success(new ContextualResponse<T>(response, mContext),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}
	
	@Override	
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null header map falls back to Volley's default headers.
		if (this.mHeaders != null) {
			return this.mHeaders;
		} else {
			return super.getHeaders();
		}
	}
	
    @Override
    public byte[] getBody() throws AuthFailureError {
    	if(this.mRequestBody == null) {
    		return super.getBody();
    	} else {
    		byte[] byteArr = null;
    		try {
    			// The string is encoded as UTF-8, so "{}" becomes two bytes. An encoding failure
    			// is logged and yields a null body.
    			byteArr = this.mRequestBody == null ? null : this.mRequestBody.getBytes(PROTOCOL_CHARSET);
    		} catch (UnsupportedEncodingException uee) {
    			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", this.mRequestBody, PROTOCOL_CHARSET);
    			return null;
    		}
    		
    		return byteArr;
    	}
    }
    
    @Override
    public String getBodyContentType() {
    	if(this.mRequestBody == null) {
    		return super.getBodyContentType();
    	}
    	// Only a supplied string body is labelled application/json with the utf-8 charset.
    	return PROTOCOL_CONTENT_TYPE;
    }
    
    /**
     * Returns the context object passed to the constructor, the same one placed in each
     * ContextualResponse.
     */
    public T getContext() {
    	return this.mContext;
    }
    
    @Override
	public String toString() {
		// Builds a debug form such as <ContextualRequest method=1 url=... headers=<Map k=v >
		// params=<Map > body=null>, with entries in each map's own iteration order.
		StringBuilder str = new StringBuilder();
		
		str.append("<ContextualRequest method=");
		str.append(this.getMethod());
		str.append(" url=");
		str.append(this.getUrl());
		str.append(" headers=<Map ");
		// Headers or params given as null are printed as empty maps.
		if (mHeaders != null) for(Map.Entry<String, String> header : mHeaders.entrySet()) {
			
			str.append(header.getKey());
			str.append("=");
			str.append(header.getValue());
			str.append(" ");
		}
		str.append("> params=<Map ");
		if (mParams != null) for(Map.Entry<String, String> param : mParams.entrySet()) {
			
			str.append(param.getKey());
			str.append("=");
			str.append(param.getValue());
			str.append(" ");
		}
		str.append("> body=");
		str.append(this.mRequestBody);
		str.append(">");
		
		return str.toString();
	}
}
