/*
 * Talks to two back ends over Volley: the main service's /authenticate endpoint for login and
 * token verification, and the Drive Axle /user_authentication endpoints for a second sign-in. The
 * request methods build headers and form parameters, queue a FormRequest and return at once.
 * Results arrive later in the listeners, which parse JSON with the shared Gson instance and report
 * outcomes by posting events on the injected EventBus. Drive Axle results are attached to whatever
 * Authentication the SessionManager holds at that moment. Non-team logins and successful verifies
 * save a timestamp in SharedPreferences keyed by the client key; getLastSynced reads it and
 * destroyEverything clears it.
 */
package com.tordevio.sdk.auth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.tordevio.sdk.auth.event.DriveAxleAuthFailedEvent;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifyFailedEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginStartedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.TeamLoginSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifyStartedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.util.FormRequest;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.UserAgent;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class AuthManager {
    private static final String LOG_TAG = AuthManager.class.getName();
    /**
     * Kept as the Context for SharedPreferences writes made later from the response listeners.
     */
    protected Application mApplication;

    public AuthManager(Application application) {
        mApplication = application;
        ((InjectingApplication)application).getObjectGraph().inject(this);
    }

    /**
     * Assigned by AuthManager$$InjectAdapter; protected access gives that adapter in the same
     * package the right to write these fields.
     */
    @Inject protected IConfig mConfig;
    @Inject protected RequestQueue mRequestQueue;
    @Inject protected EventBus mEventBus;
    @Inject protected SessionManager mSessionManager;

    /**
     * Static, so every instance shares it. LOWER_CASE_WITH_UNDERSCORES maps Java field names to
     * snake_case keys, e.g. userAuthentication reads the key user_authentication. serializeNulls
     * keeps JsonNull members when verify writes customSettings.
     */
    protected static Gson sGson = new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .serializeNulls()
        .create();

    /**
     * Posts the form params to /authenticate. With teamLogin true, the current session's token
     * goes into the Authorization header, so a session must already exist because
     * getAuthentication() is dereferenced. Success then posts TeamLoginSucceededEvent and leaves
     * the last-sync time untouched, while a normal login posts LoginSucceededEvent and stamps it.
     */
    public void login(Map<String, String> params, final boolean teamLogin) {
        Log.i(LOG_TAG, "Authenticating with " + mConfig.getBaseUrl());

        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept", "application/json; deep_objects=true");
        if (teamLogin) {
            headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
        }
        // The retry policy set below gives a 20 s first attempt and one retry; with Volley's
        // backoff multiplier of 1, the retry waits 20000 + 20000 × 1 = 40000 ms.
        FormRequest loginRequest =
            new FormRequest(Method.POST,
                            mConfig.getBaseUrl() + "/authenticate",
                            params, headers,
                            new Listener<String>() {
                                // Runs after a 2xx response, on Volley's delivery thread, which is
                                // the main thread by default; if the body parses to null, the
                                // success event is still posted, carrying null.
                                public void onResponse(String response) {
                                    Authentication auth = parseResponse(response);

                                    Log.i(LOG_TAG, "Authentication succeeded: " + auth);

                                    if (teamLogin) {
                                        mEventBus.post(new TeamLoginSucceededEvent(auth));
                                    } else {
                                        mEventBus.post(new LoginSucceededEvent(auth));
                                        AuthManager.setLastSynced(mApplication, mConfig, new Date());
                                    }
                                }
                            },
                            new ErrorListener() {
                                // Splits failures by HTTP status. A 4xx is flagged true, with the
                                // server's message when the body parses; anything else, such as a
                                // 5xx or no response at all (for example a timeout), is flagged
                                // false with no message. For example, a 401 whose body has a
                                // message field yields (error, true, that message).
                                public void onErrorResponse(VolleyError error) {
                                    Log.i(LOG_TAG, "Authentication failed: " + error.getMessage());

                                    String message = null;
                                    if (error.networkResponse != null
                                        && error.networkResponse.statusCode >= 400
                                        && error.networkResponse.statusCode < 500) {

                                        if (error.networkResponse.data != null) {
                                            message = parseErrorMessage(error.networkResponse.data);
                                        }
                                        mEventBus.post(new LoginFailedEvent(error, true, message));
                                    } else {
                                        mEventBus.post(new LoginFailedEvent(error, false, null));
                                    }
                                }
                            });
        // A fairly long timeout, with a single retry
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Posted before the request is queued, so subscribers see the start event ahead of any
        // outcome event.
        mEventBus.post(new LoginStartedEvent());
        mRequestQueue.add(loginRequest);
    }
    
    /**
     * Sends the same POST to the main base URL's /authenticate as a non-team login, with the same
     * events and timestamp handling; it adds a debug log on response and prints the stack trace on
     * failure.
     */
    public void loginDriveAxle(String url, Map<String, String> params) {
        Log.i(LOG_TAG, "Authenticating with " + mConfig.getBaseUrl());
        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept","application/json; deep_objects=true");
        FormRequest loginRequest =
                new FormRequest(Method.POST,
                        mConfig.getBaseUrl() + "/authenticate",
                        params, headers,
                        new Listener<String>() {
                            public void onResponse(String response) {
                                Log.d(LOG_TAG, "Response received");
                                Authentication auth = parseResponse(response);

                                Log.i(LOG_TAG, "Authentication succeeded: " + auth);
                                mEventBus.post(new LoginSucceededEvent(auth));
                                AuthManager.setLastSynced(mApplication, mConfig, new Date());
                            }
                        },
                        new ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                Log.i(LOG_TAG, "Authentication failed: " + error.getMessage());
                                error.printStackTrace();

                                String message = null;
                                if (error.networkResponse != null
                                        && error.networkResponse.statusCode >= 400
                                        && error.networkResponse.statusCode < 500) {

                                    if (error.networkResponse.data != null) {
                                        message = parseErrorMessage(error.networkResponse.data);
                                    }
                                    mEventBus.post(new LoginFailedEvent(error, true, message));
                                } else {
                                    mEventBus.post(new LoginFailedEvent(error, false, null));
                                }
                            }
                        });
        // A fairly long timeout, with a single retry
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int)TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mEventBus.post(new LoginStartedEvent());
        mRequestQueue.add(loginRequest);
    	
    }

    /**
     * Passes a fresh map, because the three-argument form writes into the map it is given.
     */
    public void verify(final Authentication authentication) {
        verify(authentication, new HashMap<String, String>());
    }

    public void verify(final Authentication authentication, Map<String, String> params) {
        verify(authentication, params, null);
    }

    /**
     * Sends the given Authentication's token to /authenticate. params is modified in place: token
     * is set, replacing any caller value, and custom is added as a JSON string when customSettings
     * is given. No retry policy is set, so Volley's default policy applies.
     */
    public void verify(final Authentication authentication, Map<String, String> params, JsonObject customSettings) {
        Log.d(LOG_TAG, "Verifying with " + mConfig.getBaseUrl());

        params.put("token", authentication.getToken());

        if (customSettings != null) {
            String jsonCustom = sGson.toJson(customSettings);
            Log.d(LOG_TAG, "Custom verify data: " + jsonCustom);
            params.put("custom", jsonCustom);
        }

        Map<String, String> headers = UserAgent.createHeaders(mConfig);
        headers.put("Accept", "application/json; deep_objects=true; settings=true");
        FormRequest verificationRequest =
            new FormRequest(Method.POST,
                            mConfig.getBaseUrl() + "/authenticate",
                            params, headers,
                            new Listener<String>() {
                                // The Drive Axle link from the passed-in Authentication is copied
                                // onto the newly parsed one, so verifying keeps it; when the body
                                // parses to null, no event is posted and no timestamp is saved.
                                public void onResponse(String response) {
                                    Authentication auth = parseResponse(response);
                                    if (auth != null) {
                                        auth.setDriveAxleAuthentication(authentication.getDriveAxleAuthentication());
                                        mEventBus.post(new VerifySucceededEvent(auth));
                                        AuthManager.setLastSynced(mApplication, mConfig, new Date());
                                    }
                                }
                            },
                            new ErrorListener() {
                                // Uses the same 4xx-versus-other split as login, but parses no
                                // server message.
                                public void onErrorResponse(VolleyError error) {
                                    Log.i(LOG_TAG, "Verify failed: " + error.toString());
                                    if (error.networkResponse != null
                                        && error.networkResponse.statusCode >= 400
                                        && error.networkResponse.statusCode < 500) {

                                        mEventBus.post(new VerifyFailedEvent(error, true));
                                    } else {
                                        mEventBus.post(new VerifyFailedEvent(error, false));
                                    }
                                }
                            });
        mEventBus.post(new VerifyStartedEvent());
        mRequestQueue.add(verificationRequest);
    }

    /**
     * Posts the client key and auth's token as form fields to the Drive Axle /user_authentication
     * endpoint. A null auth returns at once with no event. The parsed result is stored on the
     * SessionManager's current Authentication rather than on auth, and the event carries that
     * session object, which is null when no session exists.
     */
    public void authenticateDriveAxle(final Authentication auth) {
        if (auth == null) {
            return;
        } else {
            Log.d(LOG_TAG, "Authenticating with Drive Axle at " + mConfig.getDriveAxleBaseUrl());

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", UserAgent.get(mConfig.getAppName()));
            headers.put("Accept-Language", Locale.getDefault().toString());

            Map<String, String> params = new HashMap<String, String>();
            params.put("user_authentication[sdk_client_token]", mConfig.getClientKey());
            params.put("user_authentication[sdk_user_token]", auth.getToken());

            FormRequest verificationRequest =
                    new FormRequest(Method.POST,
                            mConfig.getDriveAxleBaseUrl() + "/user_authentication",
                            params, headers,
                            new Listener<String>() {
                                public void onResponse(String response) {
                                    DriveAxleAuthentication driveAxleAuth = parseDriveAxleResponse(response);
                                    Authentication wattsonAuth = mSessionManager.getAuthentication();
                                    if (wattsonAuth != null) {
                                        wattsonAuth.setDriveAxleAuthentication(driveAxleAuth);
                                    }
                                    mEventBus.post(new DriveAxleAuthSucceededEvent(wattsonAuth));
                                }
                            },
                            new ErrorListener() {
                                // On any failure, the session's Drive Axle link is cleared before
                                // the failed event is posted, so an earlier Drive Axle token is
                                // not left attached; the boolean is true only for 4xx.
                                public void onErrorResponse(VolleyError error) {
                                    Log.i(LOG_TAG, "Drive Axle authentication failed: " + error.toString());
                                    Authentication wattsonAuth = mSessionManager.getAuthentication();
                                    if (wattsonAuth != null) {
                                        wattsonAuth.setDriveAxleAuthentication(null);
                                    }
                                    if (error.networkResponse != null && error.networkResponse.statusCode >= 400
                                            && error.networkResponse.statusCode < 500) {
                                        mEventBus.post(new DriveAxleAuthFailedEvent(error, true));
                                    } else {
                                        mEventBus.post(new DriveAxleAuthFailedEvent(error, false));
                                    }
                                }
                            });
            // Fairly short timeout, multiple retries
            verificationRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, 1.5f));
            // Queued with the policy set just above: a 2.5 s first timeout, up to 3 retries, and
            // the timeout growing by 1.5× each time, so the four attempts wait 2500, 6250, 15625
            // and 39062 ms.
            mRequestQueue.add(verificationRequest);
        }
    }

    /**
     * Verifies without a GCM registration id, so the PUT carries no form parameters.
     */
    public void verifyDriveAxle(final Authentication auth) {
        verifyDriveAxle(auth, null);
    }

    /**
     * auth must be non-null; when it has no Drive Axle authentication, the method returns without
     * posting any event. The Drive Axle access token travels in the auth_token query parameter of
     * a PUT. When gcmRegistrationId is given, it is sent together with gcm_enabled=1.
     */
    public void verifyDriveAxle(final Authentication auth, final String gcmRegistrationId) {
        Log.d(LOG_TAG, "Verifying with Drive Axle");

        if (auth.getDriveAxleAuthentication() == null) return;

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accepts", "application/json");
        headers.put("User-Agent", UserAgent.get(mConfig.getAppName()));
        headers.put("Accept-Language", Locale.getDefault().toString());

        Map<String, String> params = new HashMap<String, String>();
        if (gcmRegistrationId != null) {
            params.put("user_authentication[gcm_registration_id]", gcmRegistrationId);
            params.put("user_authentication[gcm_enabled]", "1");
        }

        FormRequest verificationRequest =
                new FormRequest(Method.PUT,
                        mConfig.getDriveAxleBaseUrl() + "/user_authentication/verify.json?auth_token="+auth.getDriveAxleAuthentication().getAccessToken(),
                        params, headers,
                        new Listener<String>() {
                            // As in authenticateDriveAxle, the returned Drive Axle data goes onto
                            // the session's current Authentication, not onto auth.
                            public void onResponse(String response) {
                                DriveAxleAuthentication driveAxleAuth = parseDriveAxleResponse(response);
                                Authentication wattsonAuth = mSessionManager.getAuthentication();
                                if (wattsonAuth != null) {
                                    wattsonAuth.setDriveAxleAuthentication(driveAxleAuth);
                                }
                                mEventBus.post(new DriveAxleVerifySucceededEvent(wattsonAuth));
                            }
                        },
                        new ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                Log.i(LOG_TAG, "Drive Axle verify failed: " + error.toString());
                                Authentication wattsonAuth = mSessionManager.getAuthentication();
                                if (wattsonAuth != null) {
                                    wattsonAuth.setDriveAxleAuthentication(null);
                                }
                                if (error.networkResponse != null && error.networkResponse.statusCode >= 400
                                        && error.networkResponse.statusCode < 500) {
                                    mEventBus.post(new DriveAxleVerifyFailedEvent(error, true));
                                } else {
                                    mEventBus.post(new DriveAxleVerifyFailedEvent(error, false));
                                }
                            }
                        });
        // The multiplier is DEFAULT_BACKOFF_MULT × 2 = 2, so the four attempts time out after
        // 2500, 7500, 22500 and 67500 ms.
        verificationRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT * 2));
        mRequestQueue.add(verificationRequest);
    }

    /**
     * Gson target for the main /authenticate body: only the top-level user object is read, and
     * Gson ignores every other key.
     */
    private class IdentityContainer {
        public Authentication user;
    }

    /**
     * Gson target for Drive Axle replies; the naming policy maps userAuthentication to the
     * user_authentication key.
     */
    private class DriveAxleResponseContainer {
        public DriveAxleAuthentication userAuthentication;
    }

    /**
     * Returns null for a null response, for a body that parses to a JSON null, and for a body
     * without a user key.
     */
    protected Authentication parseResponse(String response) {
        if (response == null) {
            return null;
        }

        IdentityContainer identityContainer = sGson.fromJson(response, IdentityContainer.class);

        if (identityContainer != null) {
            return identityContainer.user;
        }

        return null;
    }

    protected DriveAxleAuthentication parseDriveAxleResponse(String response) {
        DriveAxleResponseContainer driveAxleResponseContainer = sGson.fromJson(response, DriveAxleResponseContainer.class);
        return driveAxleResponseContainer.userAuthentication;
    }

    /**
     * Gson target for error bodies that carry a top-level message field.
     */
    private class ErrorMessage {
        public String message;
    }

    /**
     * Decodes the body as UTF-8 and returns its message field. Any exception, including malformed
     * JSON or a body that parses to null, is logged and becomes a null message, so the caller
     * still posts its failure event.
     */
    protected String parseErrorMessage(byte[] data) {
        try {
            String response = new String(data, "UTF-8");
            Log.d(LOG_TAG, "Got error string: " + response);
            ErrorMessage error = sGson.fromJson(response, ErrorMessage.class);
            return error.message;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error handler error response: " + e.getMessage());
            return null;
        }
    }

    /**
     * Clears the stored last-sync time, the only value this class persists.
     */
    public void destroyEverything() {
        deleteLastSynced(mApplication, mConfig);
    }

    // Preference key for the time of the last successful authentication
    protected static final String LAST_SUCCESSFUL_AUTH = "LAST_SUCCESSFUL_AUTH";

    /**
     * The preferences file is named after the client key, so each configured client keeps its own
     * timestamp; commit() writes synchronously on the calling thread, here the response
     * listener's.
     */
    private static void setLastSynced(Context context, IConfig config, Date now) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);

        Editor editor = prefs.edit();
        editor.putLong(LAST_SUCCESSFUL_AUTH, now.getTime());
        editor.commit();
    }

    public static void deleteLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);

        Editor editor = prefs.edit();
        editor.remove(LAST_SUCCESSFUL_AUTH);
        editor.commit();
    }

    /**
     * Returns null when nothing is stored, because getLong's default of 0 fails the epoch > 0
     * test; this is the case before the first successful login or after deleteLastSynced.
     */
    public static Date getLastSynced(Context context, IConfig config) {
        SharedPreferences prefs = context.getSharedPreferences(config.getClientKey(), Context.MODE_PRIVATE);
        long epoch = prefs.getLong(LAST_SUCCESSFUL_AUTH, 0);
        if (epoch > 0) {
            return new Date(epoch);
        }
        return null;
    }
}
