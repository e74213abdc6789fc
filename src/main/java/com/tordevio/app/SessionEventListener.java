/*
 * Keeps app-wide session state in step with EventBus events for login, verification, logout,
 * rescans, deleted loads, load refresh requests and driver actions. The constructor injects
 * dependencies from the application's object graph, registers on the bus and adds a Foreground
 * listener, so each return to the foreground refreshes remote config and runs fullSync. Successful
 * login or verify events store the identity and tint, then call AuthManager for a DriveAxle
 * authenticate or verify, whose own success events update the session again. Logout clears the
 * auth, load, document, rescan and conversation data, preferences, cookies and cache, then starts
 * LoginActivity in a fresh task.
 */
package com.tordevio.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;

import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.event.DriverActionEvent;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.event.RequestLoadsUpdate;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.payroll.PayrollManager;
import com.tordevio.app.push.MessageSubscriptionManager;
import com.tordevio.app.push.PushJobIntentService;
import com.tordevio.app.todo.TodoManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.auth.event.RequestDriveAxleVerifyEvent;
import com.tordevio.sdk.auth.event.RequestVerifyEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.LoadDeletedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.event.RescanCompletedEvent;
import com.tordevio.sdk.scanning.event.RescanDeclinedEvent;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sjl.foreground.Foreground;

import dagger.Lazy;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.inject.Inject;

public class SessionEventListener {
    private static final String LOG_TAG = SessionEventListener.class.getName();

    /**
     * Used both as the Remote Config fetch timeout and as the cache expiration passed to fetch(),
     * in seconds in both places.
     */
    private static final int REMOTE_CONFIG_FETCH_INTERVAL = 43200;     // 12 hours

    /**
     * Every Lazy dependency below is built only on its first get(), so this class creates no
     * manager until a handler needs it; reinject replaces these wrappers.
     */
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected Lazy<LoadManager> mLoadManager;
    @Inject
    protected Lazy<DocumentManager> mDocumentManager;
    @Inject
    protected Lazy<SessionManager> mSessionManager;
    @Inject
    protected Lazy<AuthManager> mAuthManager;
    @Inject
    protected Lazy<RescanManager> mRescanManager;
    @Inject
    protected Lazy<ConversationManager> mConversationManager;
    @Inject
    protected Lazy<InMotionDetector> mInMotionDetector;
    @Inject
    protected Lazy<TodoManager> mTodoManager;
    @Inject
    protected Lazy<PayrollManager> mPayrollManager;
    @Inject
    protected Lazy<WorkflowManager> mWorkflowManager;

    /**
     * Handle returned by Foreground.addListener; onDestroy unbinds it to stop foreground
     * callbacks.
     */
    protected Foreground.Binding mBinding;
    protected Application mApplication;

    /**
     * Order matters: injection finishes before registering on the bus, so no handler can run with
     * null managers. The session manager gets the application's current authentication before any
     * event arrives, and Foreground.init precedes Foreground.get().
     */
    public SessionEventListener(Application application) {
        this.mApplication = application;
        mApplication.getObjectGraph().inject(this);
        mEventBus.register(this);
        mSessionManager.get().setAuthentication(mApplication.getAuthentication());
        Foreground.init(mApplication);
        Foreground.Listener listener = new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                Log.d(LOG_TAG, "onBecameForeground()");
                // Runs on each return to the foreground; fullSync does nothing while no one is
                // logged in.
                updateConfig();
                fullSync();
            }

            @Override
            public void onBecameBackground() {
                Log.d(LOG_TAG, "onBecameBackground()");
            }
        };
        mBinding = Foreground.get().addListener(listener);
    }

    /**
     * Re-inject the dependencies in the object graph.
     */
    public void reinject() {
        // Repeats the constructor's injection and session setup but does not register on the bus
        // or add another foreground listener, so it can run again on the same instance.
        mApplication.getObjectGraph().inject(this);
        mSessionManager.get().setAuthentication(mApplication.getAuthentication());
    }

    private void fullSync() {
        if (mApplication.getAuthentication() != null) {
            mWorkflowManager.get().processAllPendingWorkflows();
            mConversationManager.get().syncForeground(false);
            mLoadManager.get().synchronize();
            mTodoManager.get().synchronize();
            mPayrollManager.get().synchronize();
            mRescanManager.get().synchronize();
        }
    }

    /**
     * Also reached from onEvent(VerifyFailedEvent) on a bad login; any message on the event is
     * handed to LoginActivity as the ARG_MESSAGE extra.
     */
    public void onEvent(LogoutEvent logout) {
        Log.d(LOG_TAG, "Logout event");

        String loginMessage = (logout.getMessage() != null) ? logout
                .getMessage() : null;
        logout(loginMessage);
    }

    /**
     * Manager data and both preference stores are cleared before the authentication is set to null
     * in SessionManager and Application, after which fullSync and the verify handlers stop doing
     * work. disableFCM turns off FCM auto-init and deletes the instance id on another thread, and
     * the stored messaging token is cleared.
     */
    private void logout(String loginMessage) {
        mAuthManager.get().destroyEverything();
        mLoadManager.get().destroyEverything();
        mDocumentManager.get().destroyEverything();
        mRescanManager.get().destroyEverything();
        mConversationManager.get().destroyEverything();
        Prefs.clear(mApplication);
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit().clear().commit();
        mSessionManager.get().setAuthentication(null);
        mApplication.setAuthentication(null);
        mInMotionDetector.get().reset();
        disableFCM();
        MessageSubscriptionManager.Companion.clearToken(mApplication);

        Intent i = new Intent(mApplication, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK with CLEAR_TASK removes all existing activities of the task, so back navigation
        // cannot reach screens of the logged-out user.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (loginMessage != null) {
            i.putExtra("ARG_MESSAGE", loginMessage);
        }

        if (mApplication.isHOSServiceRunning()) {
            mApplication.stopHOSService();
        }

        // Asks navigation components to stop their service and any active navigation; this only
        // has effect for subscribers registered for these events.
        mEventBus.post(new
                com.tordevio.app.navigation.event.StopServiceEvent());
        mEventBus.post(
                new com.tordevio.app.navigation.event.StopNavigationEvent());
        mApplication.setTintColor(null);

        // Clear out all notifications for the logged out user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Below Android O this block is skipped and the notifications stay.
            NotificationManager notificationManager =
                    mApplication.getSystemService(NotificationManager.class);
            notificationManager.cancelAll();
        }

        // Clear cookies and cache
        clearCookies(mApplication);
        clearCache(mApplication);

        Log.d(LOG_TAG, "Finished logout tasks...");
        // LoginActivity starts only after all cleanup above has run on this thread, though the
        // Firebase instance id deletion may still be running on its own thread.
        i.putExtra("finish", true);
        mApplication.startActivity(i);
    }

    /**
     * Stores the identity, session and tint, and resets load and rescan state. It then picks the
     * DriveAxle call: an authentication already DriveAxle-authenticated is verified, any other is
     * authenticated. FCM auto-init is switched back on afterwards.
     */
    public void onEvent(LoginSucceededEvent loginSucceeded) {
        Authentication authentication = loginSucceeded.getAuthentication();
        authentication.getMenu();

        Prefs.putIdentity(mApplication, authentication);
        mSessionManager.get().setAuthentication(authentication);
        // A missing theme sets the tint to null instead of keeping the previous user's colour.
        if (authentication.getTheme() != null) {
            mApplication.setTintColor(authentication.getTheme().getPrimaryColorHex());
        } else {
            mApplication.setTintColor(null);
        }

        mLoadManager.get().reset();
        mRescanManager.get().reset();

        if (loginSucceeded.getAuthentication() != null &&
                loginSucceeded.getAuthentication().isDriveAxleAuthenticated()) {

            mAuthManager.get().verifyDriveAxle(loginSucceeded.getAuthentication());
        } else {
            mAuthManager.get().authenticateDriveAxle(loginSucceeded.getAuthentication());
        }

        // Enables FCM.
        enableFCM();
    }

    /**
     * Same storage as the login handler, but no load or rescan reset, and the DriveAxle verify
     * call also gets the push token.
     */
    public void onEvent(VerifySucceededEvent verifySucceeded) {
        Authentication authentication = verifySucceeded.getAuthentication();
        Prefs.putIdentity(mApplication, authentication);
        mSessionManager.get().setAuthentication(authentication);
        if (authentication.getTheme() != null) {
            mApplication.setTintColor(verifySucceeded.getAuthentication().getTheme()
                    .getPrimaryColorHex());
        } else {
            mApplication.setTintColor(null);
        }

        // The token may be null, as the check in the RequestVerifyEvent handler shows; here it is
        // passed on without a check.
        String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);

        if (verifySucceeded.getAuthentication() != null
                && verifySucceeded.getAuthentication().isDriveAxleAuthenticated()) {

            mAuthManager.get().verifyDriveAxle(verifySucceeded.getAuthentication(), gcmId);
        } else {
            mAuthManager.get().authenticateDriveAxle(verifySucceeded.getAuthentication());
        }
        // Clear any saved driver settings
        PreferenceManager.getDefaultSharedPreferences(mApplication).edit()
                .remove("PREF_SAVED_SETTINGS").commit();
    }

    /**
     * Only a bad-login failure ends the session, by posting a LogoutEvent that this same class
     * handles; other failures leave the session in place.
     */
    public void onEvent(VerifyFailedEvent verifyFailed) {
        if (verifyFailed.isBadLogin()) {
            mEventBus.post(new LogoutEvent("Your session has expired. Please log in again."));
        }
    }

    /**
     * Updates only the stored identity and SessionManager; unlike the DriveAxleAuthSucceededEvent
     * handler it leaves the Application's authentication unchanged.
     */
    public void onEvent(DriveAxleVerifySucceededEvent authSucceeded) {
        Prefs.putIdentity(mApplication, authSucceeded.getAuthentication());
        mSessionManager.get().setAuthentication(authSucceeded.getAuthentication());
    }

    /**
     * After a first DriveAxle authentication, both the Application and SessionManager get the new
     * authentication, and a DriveAxle verify with the push token follows at once.
     */
    public void onEvent(DriveAxleAuthSucceededEvent authSucceededEvent) {
        mApplication.setAuthentication(authSucceededEvent.getAuthentication());
        mSessionManager.get().setAuthentication(authSucceededEvent.getAuthentication());

        String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);
        mAuthManager.get().verifyDriveAxle(authSucceededEvent.getAuthentication(), gcmId);
    }

    /**
     * Does nothing without a session authentication. The data map holds gcm_registration_id only
     * when a token exists: a token "abc" gives {gcm_registration_id=abc}, no token gives an empty
     * map. Saved settings are parsed as a JSON object and sent as a third argument; text that is
     * not a JSON object makes the parser or getAsJsonObject throw.
     */
    public void onEvent(RequestVerifyEvent verify) {
        Log.d(LOG_TAG, "ReqeustVerifyEvent()");
        if (mSessionManager.get().getAuthentication() != null) {

            String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);
            HashMap<String, String> data = new HashMap<String, String>();
            if (gcmId != null) {
                data.put("gcm_registration_id", gcmId);
            } else {
                Log.w(LOG_TAG, "Unable to find gcmId");
            }

            String prefs = PreferenceManager.getDefaultSharedPreferences(mApplication).getString(
                    "PREF_SAVED_SETTINGS", null);
            if (prefs != null) {
                JsonObject settings = new JsonParser().parse(prefs).getAsJsonObject();
                mAuthManager.get().verify(Prefs.getIdentity(mApplication), data, settings);
            } else {
                mAuthManager.get().verify(Prefs.getIdentity(mApplication), data);
            }
        }
    }

    /**
     * Re-verifies the current session authentication with DriveAxle using the push token; nothing
     * happens while logged out.
     */
    public void onEvent(RequestDriveAxleVerifyEvent verify) {
        Log.d(LOG_TAG, "RequestDriveAxleVerifyEvent()");
        if (mSessionManager.get().getAuthentication() != null) {

            String gcmId = MessageSubscriptionManager.Companion.getToken(mApplication);
            mAuthManager.get().verifyDriveAxle(mSessionManager.get().getAuthentication(), gcmId);
        }
    }

    /**
     * Syncs only while the app is in the foreground; in the background the next onBecameForeground
     * callback runs fullSync instead.
     */
    public void onEvent(NetworkAquiredEvent na) {
        Log.d(LOG_TAG, "NetworkAquiredEvent()");
        if (Foreground.get().isForeground()) {
            fullSync();
        }
    }

    public void onEvent(RescanDeclinedEvent rd) {
        try {
            // Non-numeric ids are caught below and only logged. The notification id is
            // RESCAN_NOTIFICATION_ID_START plus the rescan id, e.g. rescan 7 maps to 4103, and
            // must match the id used when the notification was posted.
            int rescanId = Integer.valueOf(rd.getId());
            NotificationManager notificationManager =
                    (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(PushJobIntentService.RESCAN_NOTIFICATION_ID_START + rescanId);
        } catch (Exception e) {
            // Catches the parse failure and any other exception, so the notification is left as it
            // was.
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse declined rescan id");
        }
    }

    public void onEvent(RescanCompletedEvent rd) {
        // Clear any lingering notification for this rescan.

        try {
            // Uses the same RESCAN_NOTIFICATION_ID_START + id mapping as the declined handler.
            int rescanId = Integer.valueOf(rd.getId());
            NotificationManager notificationManager =
                    (NotificationManager)mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(PushJobIntentService.RESCAN_NOTIFICATION_ID_START + rescanId);
        } catch (Exception e) {
            Log.e("eleos-mobile-sdk.scan", "Couldn't parse completed rescan id");
        }
    }

    /**
     * Opens HOSActivity for every driver action event, whether or not the app is in the
     * foreground.
     */
    public void onEvent(DriverActionEvent driverActionEvent) {
        Log.i("HOSActivity", "DriverActionEvent received.");
        Intent intent = new Intent(mApplication, HOSActivity.class);
        // NEW_TASK is required when starting from the Application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mApplication.startActivity(intent);
    }

    /**
     * Removes route preferences, workflow actions and load changes stored under the deleted load
     * number; the load itself is not touched here.
     */
    public void onEvent(LoadDeletedEvent event) {
        Log.d(LOG_TAG, "LoadDeletedEvent received.");

        // Clean up local data
        mConversationManager.get().deleteRoutePreferences(event.getLoadNumber());
        mWorkflowManager.get().deleteWorkflowActions(event.getLoadNumber());
        mConversationManager.get().deleteLoadChanges(event.getLoadNumber());
    }

    public void onEvent(RequestLoadsUpdate event){
        Log.d(LOG_TAG, "RequestLoadsUpdate()");

        // Synchronizes loads only, unlike fullSync, and without checking for an authentication.
        mLoadManager.get().synchronize();
    }

    /**
     * Stops foreground callbacks only; the bus registration is left in place, so events still
     * reach this instance.
     */
    public void onDestroy() {
        mBinding.unbind();
    }

    /**
     * On API 22 and up, all cookies are removed asynchronously and then flushed to storage. Older
     * versions need a CookieSyncManager instance before CookieManager is used, so the removal is
     * wrapped between startSync and a final sync.
     */
    public static void clearCookies(final Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
            Log.d(LOG_TAG, "Using clearCookies code for API >=" + 22);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d(LOG_TAG, "Using clearCookies code for API <" + 22);
            final CookieSyncManager manager = CookieSyncManager.createInstance(context);
            manager.startSync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            manager.stopSync();
            manager.sync();
        }
    }

    /**
     * Deletes the entries one level inside each subdirectory of the cache directory; plain files
     * at the top level return null from listFiles and are kept. If the cache listing itself
     * returns null, the resulting exception is caught and logged.
     */
    public static void clearCache(final Context context) {
        File cache = context.getCacheDir();
        if (cache != null && cache.isDirectory()) {
            try {
                File[] files = cache.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File[] subFiles = files[i].listFiles();
                        if (subFiles != null) {
                            for (int j = 0; j < subFiles.length; j++) {
                                subFiles[j].delete();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                Log.e(LOG_TAG, "Failed cache clean: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Turns FCM automatic token generation back on; login calls this, and logout undoes it through
     * disableFCM.
     */
    public static void enableFCM() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    /**
     * Auto-init is switched off before the instance id is deleted. deleteInstanceId blocks on
     * network I/O, so it runs on a new thread, and an IOException there is only logged.
     */
    public static void disableFCM() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        new Thread() {
            @Override public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error deleting Firebase instance id...", e);
                }
            }
        }.start();
    }

    /**
     * Configures the Remote Config singleton and sets its in-app defaults from an XML resource. It
     * then fetches with a cache expiry of REMOTE_CONFIG_FETCH_INTERVAL, so a fetch within that
     * window is served from cache.
     */
    private void updateConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig =
                FirebaseRemoteConfig.getInstance();
        Log.d(LOG_TAG, "Interval: " + REMOTE_CONFIG_FETCH_INTERVAL);
        FirebaseRemoteConfigSettings remoteSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setFetchTimeoutInSeconds(REMOTE_CONFIG_FETCH_INTERVAL)
                        .build();
        firebaseRemoteConfig.setConfigSettings(remoteSettings);
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        Task<Void> fetch =
                firebaseRemoteConfig.fetch(REMOTE_CONFIG_FETCH_INTERVAL);

        fetch.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On success the fetched values are activated so later getBoolean calls read them;
                // on failure the previously active or default values stay in use.
                if (task.isSuccessful()) {
                    Log.i(LOG_TAG, "Remote config is fetched.");
                    firebaseRemoteConfig.activateFetched();
                    Log.d(LOG_TAG, "use_continuous_focus: " +
                            firebaseRemoteConfig.getBoolean("use_continuous_focus"));
                } else {
                    Log.i(LOG_TAG, "Remote config fetch failed:" + task.getException());
                }
            }
        });

    }
}
