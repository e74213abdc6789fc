/*
 * Keeps the caller's params and headers unchanged and hands them to Volley when it builds the
 * request. Each response body is turned into a JSONObject in parseNetworkResponse, and Volley then
 * passes the result through deliverResponse to the listener. A body that cannot be decoded or is
 * not a JSON object becomes a ParseError, which goes to the error listener instead.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that sends its params form-encoded (for POST and PUT) and delivers the response
 * body parsed as a JSONObject.
 */
public class FormJsonRequest extends Request<JSONObject> {

	private static final String PROTOCOL_CHARSET = "utf-8";

	private final Response.Listener<JSONObject> mListener;
	private final Map<String, String> mParams;
	private final Map<String, String> mHeaders;

	public FormJsonRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);

		mListener = listener;
		mParams = params;
		mHeaders = headers;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is always decoded as UTF-8, whatever charset the response headers name.
			String body = new String(response.data, PROTOCOL_CHARSET);
			// Volley's cache reuses the parsed object for as long as the response's cache headers
			// allow.
			return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			// A body such as a JSON array or plain text lands here rather than being delivered.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// A null or empty map makes Volley send no body.
		return mParams;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// With no header map, Volley's default (no extra headers) applies.
		return mHeaders != null ? mHeaders : super.getHeaders();
	}
}
