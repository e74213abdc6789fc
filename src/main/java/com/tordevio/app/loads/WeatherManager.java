/*
 * Sends each stop's postal code, and its coordinates when they are nonzero, to the backend's
 * weather endpoint as a Volley POST, then reports the result on the injected EventBus as a
 * WeatherDataReceivedEvent. The constructor must inject dependencies before it reads the client
 * key and base URL from the injected config. execute adds the session token to the headers,
 * serializes the stops with Gson and queues the request. The callbacks fill in missing expiry
 * times, then post the list, an empty list or null.
 */
package com.tordevio.app.loads;

import android.app.Application;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.WeatherData;
import com.tordevio.sdk.loads.event.WeatherDataReceivedEvent;
import com.tordevio.sdk.util.GsonRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class WeatherManager {

	private static final String LOG_TAG = WeatherManager.class.getCanonicalName();

	/**
	 * Set as the Gson date format in execute; that Gson instance is handed to the request together
	 * with WeatherContainer.class.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSZ";

	@Inject protected EventBus mEventBus;
	@Inject protected RequestQueue mRequestQueue;
	@Inject protected SessionManager mSessionManager;
	@Inject protected IConfig mConfig;
	protected Application mApplication;

	private String baseUrl;
	private String clientKey;
	private String version;

	public WeatherManager(Application application) {
		mApplication = application;
		((InjectingApplication) application).getObjectGraph().inject(this);
		this.clientKey = mConfig.getClientKey();
		this.baseUrl = mConfig.getBaseUrl();
	}

	public void execute(List<Stop> stops, String temperatureUnit) {

		//- Note:	We don't do anything if there isn't a user session
		if (mSessionManager.getAuthentication() == null) {
			// Returns without posting any event, so subscribers waiting for weather hear nothing.
			return;
		}

		String authToken = mSessionManager.getAuthentication().getToken();

		Map<String, String> headers = UserAgent.createHeaders(mConfig);
		headers.put("Authorization", "Token token=" + authToken);
		// The Accept header carries a version parameter only when version is non-null.
		if (this.version != null) {
			headers.put("Accept", "application/json; version=" + this.version);
		} else {
			headers.put("Accept", "application/json");
		}
		String url = baseUrl + "/weather";

		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat(DATE_FORMAT);

		Gson gson = builder.create();

		JsonArray stopsArray = new JsonArray();
		for(Stop stop: stops) {
			JsonObject stopJsonObject = new JsonObject();
			// 0.0 stands for "no coordinate", so a stop with no location sends only "zip". A real
			// latitude or longitude of exactly 0.0 is also left out. Each axis is checked on its
			// own, so "lat" can be sent without "lng".
			double stopLatitude = 0.0;
			double stopLongitude = 0.0;

			if (stop.getLocation() != null) {
				stopLatitude = stop.getLocation().getLatitude();
				stopLongitude = stop.getLocation().getLongitude();
			}

			String stopZipPostalCode = stop.getPostalCode();

			stopJsonObject.addProperty("zip", stopZipPostalCode);

			if (stopLatitude != 0.0) {
				stopJsonObject.addProperty("lat", stopLatitude);
			}

			if (stopLongitude != 0.0) {
				stopJsonObject.addProperty("lng", stopLongitude);
			}

			stopsArray.add(stopJsonObject);
		}

		String jsonData = gson.toJson(stopsArray);

		Log.d(LOG_TAG, "Weather Url: " + url);
		Log.d(LOG_TAG, "Weather body: " + jsonData);

		GsonRequest<WeatherContainer> request = new GsonRequest<WeatherContainer>(gson, Request.Method.POST, url, WeatherContainer.class, headers, jsonData,
				new Response.Listener<WeatherContainer>() {
					@Override
					public void onResponse(WeatherContainer weatherList) {
						Log.d(LOG_TAG, "Got response from Weather service. ");
						if (weatherList != null) {
							List<WeatherData> weatherData = weatherList.weather;
							if (weatherData != null) {
								Log.d(LOG_TAG, "Weather items found: " + weatherData.size());
								for (WeatherData data : weatherData) {
									if (data.expiresAt == null) {
										// The fallback expiry is four hours after the response is
										// handled, not after the request was sent.
										DateTime expiresAt = new DateTime().plusHours(4);
										data.expiresAt = expiresAt.toDate();
									}
								}

								// An empty list means the service answered with no data, while
								// null (posted by the error listener) means the request failed.
								// Subscribers can tell the two apart.
								mEventBus.post(new WeatherDataReceivedEvent(weatherData));
							} else {
								Log.i(LOG_TAG, "No weather found.");
								mEventBus.post(new WeatherDataReceivedEvent(new ArrayList<WeatherData>()));
							}
						} else {
							Log.w(LOG_TAG, "Weather container is null.");
							mEventBus.post(new WeatherDataReceivedEvent(new ArrayList<WeatherData>()));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(LOG_TAG, "Error response from Weather service: ", error);
						error.printStackTrace();
						mEventBus.post(new WeatherDataReceivedEvent(null));
					}
				});
		mRequestQueue.add(request);
	}

	/**
	 * Holds the "weather" array of the response body.
	 */
	private class WeatherContainer {
		public List<WeatherData> weather;
	}
}
