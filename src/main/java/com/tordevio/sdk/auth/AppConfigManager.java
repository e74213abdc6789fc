/*
 * Fetches the app configuration from the configured base URL through a Volley request queue and
 * reports the outcome as events on an EventBus rather than as a return value. The constructor must
 * receive an InjectingApplication, since it injects its own fields from that object graph before
 * reading the client key and base URL. execute queues one request; the error listener may schedule
 * execute again on a timer, and mRequestAttempts, shared by every retry, counts the failures of
 * the current cycle.
 */
package com.tordevio.sdk.auth;

import android.app.Application;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.event.AppConfigFailedEvent;
import com.tordevio.sdk.auth.event.AppConfigLoadedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class AppConfigManager {

	private static final String LOG_TAG = AppConfigManager.class.getName();
	
	/**
	 * MAX_RETRY bounds failed attempts per cycle; RETRY_INTERVAL is in milliseconds and is
	 * multiplied by the attempt count.
	 */
	private static final int MAX_RETRY = 4;
	private static final int RETRY_INTERVAL = 3000;

    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;
    @Inject protected IConfig mConfig;

	private String clientKey;
	private String baseUrl;
	private String version;
	private int mRequestAttempts = 0;

	protected Application mApplication;

	public AppConfigManager(Application application) {
		mApplication = application;
        ((InjectingApplication) application).getObjectGraph().inject(this);

        // Reading mConfig works only after the inject call above has set it.
        this.clientKey = mConfig.getClientKey();
        this.baseUrl = mConfig.getBaseUrl();
	}
	
	/**
	 * Starts a new cycle with the full retry allowance.
	 */
	public void clearRetryCount() {
		mRequestAttempts = 0;
	}

	/**
	 * Requests the app config from the platform config service, retrying on non-client errors.
	 */
	public void execute() {

		Map<String, String> headers = UserAgent.createHeaders(mConfig);
		headers.put("Accept", "application/json");
		
		String url = new StringBuilder(baseUrl +"/apps/platform/config").toString();
		Log.d(LOG_TAG, "AppConfig Url: " + url);
		
		GsonRequest<AppConfig> appConfigRequest = new GsonRequest<AppConfig>(url, AppConfig.class,
			headers, new Response.Listener<AppConfig>() {
				@Override
				public void onResponse(AppConfig appConfig) {
					Log.d(LOG_TAG, "Got response from AppConfig service: " + appConfig.usernameLabel);
					mEventBus.post(new AppConfigLoadedEvent(appConfig));
					// Success ends the cycle, resetting the count for the next call.
					mRequestAttempts = 0;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d(LOG_TAG, "Error response from AppConfig service: ", error);
					// A 4xx status fails at once with no retry; a missing network response or any
					// other status counts as a retryable failure.
					if (error.networkResponse != null && error.networkResponse.statusCode >= 400 && error.networkResponse.statusCode < 500) {
						mEventBus.post(new AppConfigFailedEvent());
						mRequestAttempts = 0;
					} else {
						mRequestAttempts++;
						if (mRequestAttempts < MAX_RETRY) {
							// Delays grow linearly: after the first failure the retry runs in 3000
							// ms, then 6000, then 9000; the fourth failure reaches MAX_RETRY and
							// posts the failure event, so a cycle makes at most four requests.
							// Each retry runs execute on its own Timer's thread.
							new Timer().schedule(new TimerTask() {
								@Override
								public void run() {
									AppConfigManager.this.execute();
								}
							}, mRequestAttempts * RETRY_INTERVAL);
						} else {
							mEventBus.post(new AppConfigFailedEvent());
							mRequestAttempts = 0;
						}
						error.printStackTrace();
					}
				}
			});

		mRequestQueue.add(appConfigRequest);
	}

}
