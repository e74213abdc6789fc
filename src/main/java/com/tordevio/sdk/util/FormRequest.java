/*
 * Keeps the caller's params and headers unchanged for Volley to send. parseNetworkResponse
 * delivers the raw response body as text to the listener. Unlike the JSON variant, parsing here
 * never fails: any body, including an empty one, reaches the listener as a String.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request that sends its params form-encoded (for POST and PUT) and delivers the response
 * body as a String.
 */
public class FormRequest extends Request<String> {

	private static final String PROTOCOL_CHARSET = "utf-8";

	private final Response.Listener<String> mListener;
	private final Map<String, String> mParams;
	private final Map<String, String> mHeaders;

	public FormRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);

		mListener = listener;
		mParams = params;
		mHeaders = headers;
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String body;
		try {
			// UTF-8 is used regardless of the charset in the response headers.
			body = new String(response.data, PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 were unavailable, the platform's default charset decodes the body, so no
			// ParseError is produced.
			body = new String(response.data);
		}
		return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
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
