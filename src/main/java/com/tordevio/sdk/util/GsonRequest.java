/*
 * Sends a request and turns the response into an instance of the given class with Gson. The two
 * shorter constructors both end in the full one: the first fixes GET, the second adds a new Gson
 * instance and no body. When a JSON string is given, getBody sends it as UTF-8 bytes and
 * getBodyContentType labels it as JSON. Otherwise both methods leave Volley's defaults in place.
 * Decoding or mapping failures become a ParseError for the error listener.
 */
package com.tordevio.sdk.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley request whose response body is parsed into an object of the given class with Gson; an
 * optional JSON body is sent as application/json.
 */
public class GsonRequest<T> extends Request<T> {

	private static final String PROTOCOL_CHARSET = "utf-8";
	/**
	 * Evaluates to "application/json; charset=utf-8", sent only alongside a JSON body.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	private final Gson mGson;
	private final Class<T> mClass;
	private final Map<String, String> mHeaders;
	private final String mJsonBody;
	private final Response.Listener<T> mListener;

	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The GET form sends no body, so Volley's default body applies.
		this(Method.GET, url, clazz, headers, listener, errorListener);
	}

	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Each request made this way builds its own Gson with default settings. Pass a configured
		// Gson to the full constructor when custom adapters such as a date adapter are needed.
		this(new Gson(), method, url, clazz, headers, null, listener, errorListener);
	}

	public GsonRequest(Gson gson, int method, String url, Class<T> clazz, Map<String, String> headers,
			String jsonBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mGson = gson;
		mClass = clazz;
		mHeaders = headers;
		mJsonBody = jsonBody;
		mListener = listener;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		// Must agree with getBody: the JSON type is claimed only when a JSON string will actually
		// be sent.
		return mJsonBody != null ? PROTOCOL_CONTENT_TYPE : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mJsonBody == null) {
			// Without a JSON string, Volley builds the body from getParams, which this class does
			// not override.
			return super.getBody();
		}
		try {
			return mJsonBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// Returning null sends no body at all.
			return null;
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header. If the header names none, UTF-8 is
			// used.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			// Gson maps fields by name onto mClass. Volley's cache keeps the result as long as the
			// response's cache headers allow.
			return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}
}
