package com.tordevio.sdk.util;

import com.android.volley.NetworkResponse;

/**
 * A raw network response together with the context object of the request that produced it.
 */
public class ContextualResponse<T> {

	protected final NetworkResponse mNetworkResponse;
	/**
	 * This is the object passed in by the caller, returned unchanged by getContext. It may be
	 * null.
	 */
	protected final T mContext;

	public ContextualResponse(NetworkResponse networkResponse, T context) {
		mNetworkResponse = networkResponse;
		mContext = context;
	}

	public NetworkResponse getNetworkResponse() {
		return mNetworkResponse;
	}

	public T getContext() {
		return mContext;
	}
}
