/*
 * Holds app-wide startup wiring and in-memory session state that the app's screens share. On
 * creation it registers itself for activity lifecycle callbacks and on the default event bus,
 * registers a connectivity receiver, creates the notification channels and fills the static Config
 * fields that the SDK reads. Login, verification and logout events all go through
 * setAuthentication, which stores the identity through Prefs and sets logback levels for the
 * in-motion and document-upload loggers. It also keeps the current scanned document, a batch list,
 * the last load id and the navigation and HOSActivity flags in memory only.
 */
package com.tordevio.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import ch.qos.logback.classic.Level;

import com.crashlytics.android.Crashlytics;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.HOSService;
import com.tordevio.app.inmotion.InMotionDetectorReferenceImpl;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.HereCredentials;
import com.tordevio.sdk.auth.event.DriveAxleAuthSucceededEvent;
import com.tordevio.sdk.auth.event.DriveAxleVerifySucceededEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.LogoutEvent;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.RemoteLogging;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;

import dagger.ObjectGraph;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application extends InjectingApplication implements android.app.Application.ActivityLifecycleCallbacks {

	/**
	 * Assigned only in onCreate, after the lifecycle callbacks, event bus and receiver are
	 * registered.
	 */
	private Logger LOG;
	/**
	 * Prefixes for log messages; setCurrentDocument uses the document-upload one.
	 */
	public static final String LOG_KEY_INMOTION = "INMOTION - ";
	public static final String LOG_KEY_DOCUMENT_UPLOAD = "DOCUMENT-UPLOAD - ";

	public static final int ALL_CONVERSATIONS_LOADER_ID = 1;
	public static final int ONE_CONVERSATION_LOADER_ID = 2;
	public static final int NEW_CONVO_FORM_VERSIONS_LOADER_ID = 3;
	public static final int FORM_VERSION_LOADER_ID = 4;
	public static final int CONTACTS_LOADER_ID = 5;
	public static final int DASHBOARD_LOADS_LOADER_ID = 6;
	public static final int DASHBOARD_CONVERSATIONS_LOADER_ID = 7;
	public static final int DASHBOARD_NEWS_LOADER_ID = 8;
	public static final int VIDEO_LIBRARY_LOADER_ID = 9;
	public static final int SCREEN_LOADER_ID = 10;
	public static final int LOAD_LOADER_ID = 11;
	public static final int RESCAN_LOADER_ID = 12;
	public static final int TODO_LOADER_ID = 12;
	public static final int TODO_COMPLETIONS_LOADER_ID = 13;
	public static final int VIDEO_LOADER_ID = 14;
	public static final int DASHBOARD_TODO_LOADER_ID = 15;
	public static final int PAYROLL_LOADER_ID = 16;
	public static final int DASHBOARD_TRUCK_LOADER_ID = 17;
	public static final int DASHBOARD_NEWS_DETAIL_LOADER_ID = 18;
	public static final int ROUTE_PREFERENCE_LOADER_ID = 19;

	/**
	 * Ids of the two channels made in createNotificationChannel, one high and one low importance.
	 */
	public static final String CHANNEL_ID = "Notifications Channel";
	public static final String CHANNEL_ID_LOW = "Notifications Channel (Low)";

	/**
	 * Request codes used to match location permission results to their requests.
	 */
	public final static int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1001;
	public final static int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 1002;

	/**
	 * Kept in memory only, so lost with the process, unlike the identity, which Prefs stores.
	 */
	protected Document mCurrentDocument;
	protected List<Document> mBatch;
	protected String mLastLoadId;
	protected SessionEventListener mSessionEventListener;
	protected boolean mIsNavigating;
	protected boolean mIsHOSActivityRunning;

	private static final String LOG_TAG = Application.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering here lets onActivityCreated and onActivityDestroyed see every activity, so
		// mIsHOSActivityRunning follows HOSActivity from launch.
		registerActivityLifecycleCallbacks(this);
		mSessionEventListener = new SessionEventListener(this);
		// Enables the onEvent handlers below; the bus finds them by method name and parameter
		// type.
		getEventBus().register(this);
		// Stays registered for the life of the process; this class never unregisters it.
		NetworkStateReceiver receiver = new NetworkStateReceiver();
		registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		LOG = LoggerFactory.getLogger(Application.class);

		// On API 26+, notifications posted to CHANNEL_ID or CHANNEL_ID_LOW need the channel to
		// exist first.
		createNotificationChannel();
		Analytics.init(this);

		// All setters share one try, so a failure skips the calls after it and those fields keep
		// their "?" defaults.
		try {
			Config.setDeviceVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			Config.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			Config.setAppName(getString(R.string.app_name));
			Config.setAppVersion(getString(R.string.version_name));
			Config.setDeviceName(Build.BRAND + " " + Build.MODEL);
			Config.setOsVersion("Android " + Build.VERSION.RELEASE);
			// Density as text, e.g. a factor of 2.0 becomes "2.0".
			String density = String.valueOf(getResources().getDisplayMetrics().density);
			Config.setDensity(density);
			Config.setClientKey(getString(R.string.client_key));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public ObjectGraph getObjectGraph() {
		return super.getObjectGraph();
	}

	@Override
	protected List<Object> getModules() {
		// AppModule goes first, then the parent's modules, so the graph holds both sets.
		List<Object> modules = new ArrayList<>();
		modules.add(new AppModule(this));
		modules.addAll(super.getModules());
		return modules;
	}

	/**
	 * Always the process-wide default bus, shared with any other component that registers on it.
	 */
	public EventBus getEventBus() {
		return EventBus.getDefault();
	}

	public Document getCurrentDocument() {
		return mCurrentDocument;
	}

	/**
	 * Pulls a new Document from the Dagger graph and gives it a local UUID before it becomes
	 * current; any earlier current document is replaced without logging.
	 */
	public Document createCurrentDocument() {
		mCurrentDocument = getObjectGraph().get(Document.class);
		mCurrentDocument.assignLocalUuid();
		return mCurrentDocument;
	}

	public void setCurrentDocument(Document value) {
		// Only a replacement is logged, at INFO, so it shows only while document-upload remote
		// logging has raised this class's logger to INFO.
		if (mCurrentDocument != null)
			LOG.info(LOG_KEY_DOCUMENT_UPLOAD + "Replacing current document: " + mCurrentDocument.toString() + " with new document: " + value.toString());
		mCurrentDocument = value;
	}

	public void clearCurrentDocument() {
		mCurrentDocument = null;
	}

	/**
	 * Null until createBatch runs, and null again after clearBatch.
	 */
	public List<Document> getBatch() {
		return mBatch;
	}

	/**
	 * Starts an empty list, dropping any earlier batch.
	 */
	public void createBatch() {
		mBatch = new ArrayList<Document>();
	}

	public void clearBatch() {
		mBatch = null;
	}

	public String getLastLoadId() {
		return mLastLoadId;
	}

	public void setLastLoadId(String value) {
		mLastLoadId = value;
	}

	/**
	 * Returns null when no identity is stored, e.g. after a logout event.
	 */
	public Authentication getAuthentication() {
		if (Prefs.hasIdentity(this)) {
			return Prefs.getIdentity(this);
		}
		return null;
	}

	/**
	 * Stores the identity (null on logout), sets logger levels from it, and tags crash reports
	 * with the username only when one is present.
	 */
	public void setAuthentication(Authentication value) {
		Prefs.putIdentity(this, value);
		configureRemoteLogging(value);
		if (value != null)
			Crashlytics.setUserIdentifier(value.getUsername());
	}

	/**
	 * Sets logback levels per logger class: INFO where the matching remote-logging flag is on,
	 * ERROR otherwise. The casts depend on logback being the SLF4J binding. Example: inmotion true
	 * and document upload false puts InMotionDetectorReferenceImpl at INFO and UploadService,
	 * PageListActivity, Application and DocumentPropertiesActivity at ERROR.
	 */
	private void configureRemoteLogging(Authentication value) {
		if (value != null && value.getRemoteLogging() != null) {
			RemoteLogging remoteLogging = value.getRemoteLogging();
			Log.d(LOG_TAG, "RemoteLogging found: " + remoteLogging.isInmotionEnabled() + ", " + remoteLogging.isDocumentUploadEnabled());
			if (remoteLogging.isInmotionEnabled()) {
				Logger rootLogger = LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.INFO);
			} else {
				Logger rootLogger = LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);
			}
			// One flag governs four loggers together, including this class's own LOG.
			if (remoteLogging.isDocumentUploadEnabled()) {
				Logger rootLogger = LoggerFactory.getLogger(UploadService.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.INFO);

				rootLogger = LoggerFactory.getLogger(PageListActivity.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.INFO);

				rootLogger = LoggerFactory.getLogger(Application.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.INFO);

				rootLogger = LoggerFactory.getLogger(DocumentPropertiesActivity.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.INFO);
			} else {
				Logger rootLogger = LoggerFactory.getLogger(UploadService.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);

				rootLogger = LoggerFactory.getLogger(PageListActivity.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);

				rootLogger = LoggerFactory.getLogger(Application.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);

				rootLogger = LoggerFactory.getLogger(DocumentPropertiesActivity.class);
				((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);
			}
		} else {
			// With no identity or no remote-logging settings, all five loggers drop to ERROR.
			Log.d(LOG_TAG, "No RemoteLogging found.");
			Logger rootLogger = LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class);
			((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);

			rootLogger = LoggerFactory.getLogger(UploadService.class);
			((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);

			rootLogger = LoggerFactory.getLogger(PageListActivity.class);
			((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);

			rootLogger = LoggerFactory.getLogger(Application.class);
			((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);

			rootLogger = LoggerFactory.getLogger(DocumentPropertiesActivity.class);
			((ch.qos.logback.classic.Logger) rootLogger).setLevel(Level.ERROR);
		}
	}

	/**
	 * The three success events all go through setAuthentication, so each stores the identity and
	 * sets logging the same way.
	 */
	public void onEvent(LoginSucceededEvent event) {
		setAuthentication(event.getAuthentication());
	}

	public void onEvent(DriveAxleAuthSucceededEvent event) {
		setAuthentication(event.getAuthentication());
	}

	public void onEvent(DriveAxleVerifySucceededEvent event) {
		setAuthentication(event.getAuthentication());
	}

	/**
	 * Clears the stored identity, which also drops every configured logger to ERROR.
	 */
	public void onEvent(LogoutEvent event) {
		setAuthentication(null);
	}

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.messages_channel_name);
			String description = getString(R.string.messages_channel_description);
			// High importance, so messages on the main channel can appear as heads-up
			// notifications.
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);


			CharSequence nameLow = getString(R.string.messages_channel_name_low);
			int importanceLow = NotificationManager.IMPORTANCE_LOW;
			// Same description as the main channel, but at low importance.
			channel = new NotificationChannel(CHANNEL_ID_LOW, nameLow, importanceLow);
			channel.setDescription(getString(R.string.messages_channel_description));
			notificationManager.createNotificationChannel(channel);

			channel.setSound( null, null );
		}
	}

	/**
	 * Starts HOSService only when the running-services scan does not find it.
	 */
	public void startHOSService() {
		if (!isHOSServiceRunning()) {
			startService(new Intent(this, HOSService.class));
		}
	}

	/**
	 * Stops the service only if the scan finds it running.
	 */
	public void stopHOSService() {
		if (isHOSServiceRunning()) {
			stopService(new Intent(this, HOSService.class));
		}
	}

	public boolean isHOSServiceRunning() {
		return isServiceRunning(HOSService.class);
	}

	/**
	 * Compares fully qualified class names; on API 26+ getRunningServices reports only the
	 * caller's own services, which is enough for HOSService.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads a string from the manifest's application meta-data. Blank values become null, e.g. "
	 * " trims to length 0 and returns null; a missing package or a null metaData bundle is logged
	 * and also yields null.
	 */
	public String getMetaData(String key) {
		String value = null;
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			value = ai.metaData.getString(key);
			if (value != null && value.trim().length() == 0)
				value = null;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return value;
	}

	/**
	 * True only if the stored identity has credentials whose appId, appCode and licenseKey all
	 * pass Strings.isValid.
	 */
	public boolean hasHereCredentials() {
		Authentication auth = getAuthentication();
		if (auth != null && auth.getHereCredentials() != null) {
			HereCredentials cred = auth.getHereCredentials();
			if (Strings.isValid(cred.appId) && Strings.isValid(cred.appCode) && Strings.isValid(cred.licenseKey)) {
				return true;
			}
		}
		return false;
	}

	public boolean isNavigating() {
		return mIsNavigating;
	}

	/**
	 * Set by callers; nothing here derives it from the activity lifecycle.
	 */
	public void setIsNavigating(boolean isNavigating) {
		mIsNavigating = isNavigating;
	}

	public boolean isHOSActivityRunning() {
		return mIsHOSActivityRunning;
	}

	public void setHOSActivityRunning(boolean isHOSActivityRunning) {
		mIsHOSActivityRunning = isHOSActivityRunning;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		// Set on creation of any HOSActivity instance; onActivityDestroyed clears it.
		if (activity instanceof HOSActivity) {
			Log.d(LOG_TAG, "HOSActivity created...");
			mIsHOSActivityRunning = true;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Cleared on destruction of any HOSActivity instance.
		if (activity instanceof HOSActivity) {
			Log.d(LOG_TAG, "HOSActivity killed...");
			mIsHOSActivityRunning = false;
		}
	}
}
