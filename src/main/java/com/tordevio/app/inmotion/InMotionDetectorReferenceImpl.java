/*
 * Decides whether the device counts as moving and should lock, combining GPS fixes, a driving
 * status from DriverStatusManager and a consent level stored in shared preferences under
 * PREF_INMOTION_CONSENT. begin() reads consent and test mode, applies the current driving status
 * and registers for status callbacks. updateStatus() starts or stops GPS from that status, and the
 * location listener locks after repeated fixes at or above the speed threshold. A one-shot timer
 * re-evaluates through handleGpsEvent when fixes stop arriving, and every state goes out through
 * notifyStateChange as an InMotionEvent on the EventBus.
 */
package com.tordevio.app.inmotion;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tordevio.app.Application;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementing DriverStatusManager.Callback lets updateStatus receive driving and HOS changes once
 * begin() has registered this instance.
 */
@Singleton
public class InMotionDetectorReferenceImpl implements InMotionDetector,
        DriverStatusManager.Callback {
	private static final boolean DEBUG = false;
	
	private static final String LOG_TAG = InMotionDetectorReferenceImpl.class.getName();
	
    /**
     * Fixes whose reported accuracy is above this are ignored entirely, so they neither move the
     * lock counter nor restart the timeout.
     */
    private static final int ACCURACY = 200;
    /**
     * If no accepted fix arrives within 60,000 ms, LocationTimerTask fires and locationTimedOut
     * re-evaluates the state.
     */
    private static final int LOCATION_UPDATE_TIMEOUT = 60000;
    private static final int GPS_UPDATE_INTERVAL = 1000; // milliseconds
    /**
     * Consecutive fast fixes needed to lock: with a threshold of 10 m/s, fixes of 12, 13 and 14
     * lock on the third, while a 5 m/s fix in between resets the count to zero.
     */
    private static final int LOCK_TRIGGER_COUNT = 3;
    /**
     * 1000*60*30 = 1,800,000 ms; begin() clears mFirstActiveFlag when less than this has passed
     * since mLastReset.
     */
    private static final int RESET_STATE_INTERVAL = 1000*60*30;
    
    /**
     * True from a successful startLocationUpdates until stopLocationUpdates; updateStatus checks
     * it so GPS is not requested twice.
     */
    private boolean mGpsActive = false;
    private float mSpeedThreshhold;

    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    private SharedPreferences mPreferences;
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
    private Handler mHandler;
    /**
     * The pending timeout; each accepted fix cancels it and schedules a fresh one.
     */
    private LocationTimerTask mLocationTimer;
    /**
     * java.util.Timer runs its tasks on its own background thread, which is why locationTimedOut
     * hands its work to mHandler.
     */
    private Timer mTimer;
    private int mLockCounter;
    /**
     * True whenever PREF_INMOTION_CONSENT holds any value; the stored value names the
     * InMotionState the consent covers.
     */
    private boolean mConsentGranted;
    private Context mContext;
    private Logger LOG;
	private String mUsername;
	/**
	 * "Random" replaces each fix's speed, and any value other than "Normal" also shows a toast on
	 * timeout.
	 */
	private String mTestMode = "Normal";
	/**
	 * Last state passed to notifyStateChange.
	 */
	private InMotionState mState = InMotionState.UNLOCKED;
	protected DriverStatusManager mDriverStatusManager;
	/**
	 * Set once updateStatus sees driving == true; afterwards a GPS start repeats the current state
	 * instead of running handleGpsEvent.
	 */
	private boolean mFirstActiveFlag = false;
	private long mLastReset = 0;
	private HOSInfo mHOSInfo;
	
	/**
	 * Filled by the injection adapter's injectMembers; it must be set before any notifyStateChange
	 * or consent clearing posts an event.
	 */
	@Inject
	protected EventBus mEventBus;
	
	/**
	 * Used by the injection adapter's get(); it sets no context, manager or listeners, so only the
	 * Context constructor prepares an instance for begin().
	 */
	public InMotionDetectorReferenceImpl() {
	}
	
    /**
     * The context must be the application object, since it is cast to both InjectingApplication
     * and Application.
     */
    public InMotionDetectorReferenceImpl(Context context) {
    	Log.d(LOG_TAG, "InMotionDetectorReferenceImpl()");
    	
    	mContext = context;
    	((InjectingApplication) mContext).inject(this);
    	LOG = LoggerFactory.getLogger(InMotionDetectorReferenceImpl.class);
    	// When no identity is stored, mUsername stays null and only the log lines show it.
    	if(Prefs.getIdentity(context) != null){
    		mUsername = Prefs.getIdentity(context).getUsername();
    	}
        // The no-argument Handler binds to the constructing thread's Looper, so timeout work runs
        // on that thread.
        mHandler = new Handler();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mTimer = new Timer();
        boolean providerEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d(LOG_TAG, "GPS Provider enabled: "+providerEnabled);
        
        mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Overwriting speed before filtering lets the random test values drive the lock
				// logic like real fixes.
				if(mTestMode.equalsIgnoreCase("Random")){
					location.setSpeed(getRandomSpeed());
				}
				if (location.getAccuracy() > ACCURACY) {
					LOG.info(LOG_TAG, "Skip location due to accuracy: " + location.getAccuracy());
				} else if(location.isFromMockProvider()) {
					Log.d(LOG_TAG, "Mock location received, skipping");
				} else {
					int satellites = 0;
					if (location.getExtras() != null)
						satellites = location.getExtras().getInt("satellites");
					Log.d(LOG_TAG, "Location update: "+mState+","+location.getSpeed()+","+mDriverStatusManager.isDriving()+", "+location.getAccuracy()+" - Satellites: "+satellites);
					LOG.info("["+mUsername+"] - Location update: "+mState+","+location.getSpeed()+","+mDriverStatusManager.isDriving()+", "+location.getAccuracy()+",["+location.getLatitude()+","+location.getLongitude()+"] - Satellites: "+satellites);
					// Cancel the pending timeout and purge cancelled tasks from the timer queue
					// before a new one is scheduled below.
					mLocationTimer.cancel();
					mTimer.purge();
					
					// Any slow fix unlocks at once and restarts the lock count.
					if(location.getSpeed() < mSpeedThreshhold){
						updateState(InMotionState.UNLOCKED);
						mLockCounter = 0;
					} else {
						// Moving fast consumes a LOCKED_GPS_UNKNOWN consent, or lowers an
						// all-unknown consent to LOCKED_STATUS_UNKNOWN.
						clearConsent(InMotionState.LOCKED_GPS_UNKNOWN);
						mLockCounter++;
						// With driving status unknown, consent keeps the device unlocked; without
						// it, three fast fixes give LOCKED_STATUS_UNKNOWN.
						if(mDriverStatusManager.isDriving() == null) {
							if(mConsentGranted) {
								updateState(InMotionState.UNLOCKED);
							} else {
								if(mLockCounter >= LOCK_TRIGGER_COUNT){
									updateState(InMotionState.LOCKED_STATUS_UNKNOWN);
								} else {
									// Re-posting the current state sends listeners an event for
									// every accepted fix.
									updateState(mState); // No change
								}
							}
						} else { // Driving status is known
							// With a known driving status, three fast fixes lock whatever the
							// consent.
							if(mLockCounter >= LOCK_TRIGGER_COUNT){
								updateState(InMotionState.LOCKED);
							} else {
								updateState(mState); //No change
							}
						}
					}
					
					mLocationTimer = new LocationTimerTask();
					mTimer.schedule(mLocationTimer, LOCATION_UPDATE_TIMEOUT);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			// Toggling the GPS provider re-runs the full check so the state reflects the new
			// setting.
			@Override
			public void onProviderEnabled(String provider) {
				Log.d(LOG_TAG, "onProviderEnabled(): "+provider);
				LOG.info("["+mUsername+"] onProviderEnabled(): "+provider);
				handleGpsEvent();
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d(LOG_TAG, "onProviderDisabled(): "+provider);
				LOG.info("["+mUsername+"] onProviderDisabled(): "+provider);
				handleGpsEvent();
			}
		};
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		// Writing a consent sets the flag and re-evaluates; a LOCKED_STATUS_UNKNOWN consent also
		// stops GPS. Removing the key reads as null here, so the flag is not changed.
		mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
				if("PREF_INMOTION_CONSENT".equals(key)){
					String consent = mPreferences.getString("PREF_INMOTION_CONSENT", null);
					if(consent != null){
						mConsentGranted = true;
						handleGpsEvent();
						
						if(consent.equals(InMotionState.LOCKED_STATUS_UNKNOWN.name())){
							stopLocationUpdates();
						}
					}
				}
			}
		};
		
		mDriverStatusManager = new DriverStatusManager((Application) context);
    }
    
    public DriverStatusManager getDriverStatusManager() {
    	return mDriverStatusManager;
    }
        
    public HOSInfo getHOS(){
    	return mHOSInfo;
    }
    
    public void setHOS(HOSInfo hos){
    	mHOSInfo = hos;
    }
    
	@Override
	public void begin(float speedThresholdMeterPerSecond) {
		Log.d(LOG_TAG, "begin(): "+speedThresholdMeterPerSecond + ", current state: " + mState);
		LOG.info("["+mUsername+"]-begin(): "+speedThresholdMeterPerSecond+", current state: "+mState);
		mSpeedThreshhold = speedThresholdMeterPerSecond;
		
        if(Prefs.getIdentity(mContext) != null){
        	mUsername = Prefs.getIdentity(mContext).getUsername();
        }
		
		String consent = mPreferences.getString("PREF_INMOTION_CONSENT", null);
		if(consent != null){
			mConsentGranted = true;
		} else {
			mConsentGranted = false;
		}

		String test = mPreferences.getString(mContext.getString(R.string.pref_key_inmotion_test), "Normal");
		
		mPreferences.registerOnSharedPreferenceChangeListener(mPrefListener);
		
		mTestMode = test;
		// Each forced test state is posted and returns, skipping GPS and driver-status
		// registration.
		if(mTestMode.equalsIgnoreCase("Locked")){
			mState = InMotionState.LOCKED;
			notifyStateChange(InMotionState.LOCKED);
			return;
		} else if(mTestMode.equalsIgnoreCase("Locked_All_Unknown")){
			notifyStateChange(InMotionState.LOCKED_ALL_UNKNOWN);
			return;
		} else if(mTestMode.equalsIgnoreCase("Locked_Status_Unknown")){
			notifyStateChange(InMotionState.LOCKED_STATUS_UNKNOWN);
			return;
		} else if(mTestMode.equalsIgnoreCase("Locked_GPS_Off")){
			notifyStateChange(InMotionState.LOCKED_GPS_OFF);
			return;
		} else if(mTestMode.equalsIgnoreCase("Locked_GPS_Unknown")){
			notifyStateChange(InMotionState.LOCKED_GPS_UNKNOWN);
			return;
		} else if(mTestMode.equalsIgnoreCase("Locked_Mock_Locations")){
			notifyStateChange(InMotionState.LOCKED_MOCK_LOCATIONS);
			return;
		} else if(mTestMode.equalsIgnoreCase("Locked_GPS_Denied")){
			notifyStateChange(InMotionState.LOCKED_GPS_DENIED);
		} else if(mTestMode.equalsIgnoreCase("Unlocked")){
			mState = InMotionState.UNLOCKED;
			notifyStateChange(InMotionState.UNLOCKED);
			return;
		}

		if((System.currentTimeMillis() - mLastReset) < RESET_STATE_INTERVAL){
			mFirstActiveFlag = false;
		}

		// A locked state kept from before is published again so listeners see it right after
		// resuming.
		if(mState != InMotionState.UNLOCKED){
			notifyStateChange(mState);
		}
		
        // Mock locations (detected only before Android M) leave the decision to handleGpsEvent and
        // skip callback registration.
        if(isMockLocationsEnabled()){
        	handleGpsEvent();
        	return;
        } else 	if(mState == InMotionState.LOCKED_GPS_DENIED || mState == InMotionState.LOCKED_GPS_OFF){
        	handleGpsEvent();
        	updateStatus(null, null);
        }

		// Apply the current driving status and HOS info
		updateStatus(mDriverStatusManager.isDriving(), mHOSInfo);

		// Register for status updates
		mDriverStatusManager.addCallback(this, "InMotionDetector");
		// The manager is started only if it is not already running, since other callers may share
		// it.
		if(!mDriverStatusManager.isActive()){
			mDriverStatusManager.begin();
		}
	}

	@Override
	public void suspend() {
		Log.d(LOG_TAG, "suspend()");
		LOG.info("["+mUsername+"]-suspend()");
		if(mLocationTimer != null){
			mLocationTimer.cancel();
		}
		
		if(mTimer != null){
			mTimer.purge();
		}
		
		mDriverStatusManager.removeCallback(this);
		stopLocationUpdates();
		
		mPreferences.unregisterOnSharedPreferenceChangeListener(mPrefListener);
		mLockCounter = 0;
	}

	private void updateState(InMotionState state){
		notifyStateChange(state);
	}
	
	
	@Override
	public void notifyStateChange(InMotionState state) {
		if(mState != state){
			LOG.info("["+mUsername+"] - State change from: "+mState+" to: "+state);
		}
		mState = state;
		InMotionEvent e = new InMotionEvent(state);
		mEventBus.post(e);
	}

	@Override
	public void reset() {
		Log.d(LOG_TAG, "reset()");
		mState = InMotionState.UNLOCKED;
		mFirstActiveFlag = false;
		mLastReset = 0;
		mConsentGranted = false;
		mLockCounter = 0;
		mHOSInfo = null;
	}
	
    /**
     * Runs on the Timer thread; the counter resets here and the rest is posted to mHandler.
     */
    private void locationTimedOut() {
    	Log.d(LOG_TAG, "Location Timer Timed Out");
    	LOG.info("["+mUsername+"] - Location Timer Timed Out.");
    	mLockCounter = 0;
    	mHandler.post(new Runnable() {

			@Override
			public void run() {
				handleGpsEvent();

				mLocationTimer.cancel();
		    	mTimer.purge();
				
				// The timeout is rescheduled only while GPS is still active.
				if (mGpsActive) {
					mLocationTimer = new LocationTimerTask();
					mTimer.schedule(mLocationTimer, LOCATION_UPDATE_TIMEOUT);
				}
		    	
		    	if(!mTestMode.equalsIgnoreCase("Normal")) Toast.makeText(mContext, "Location Timer Timed Out", Toast.LENGTH_SHORT).show();
			}
		});
        
    }
    
    /**
     * Checks in priority order: mock locations without consent, missing fine-location permission,
     * provider off, unknown driving status, then driving. When driving is false no state is
     * posted.
     */
    private void handleGpsEvent() {
    	Log.d(LOG_TAG, "handleGpsEvent(): "+mState);
    	LOG.info("["+mUsername+"] - handleGpsEvent()");
		boolean providerEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Boolean driving = mDriverStatusManager.isDriving();
		
		// Before Android M the setting is read again only for the log line.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			try {
				boolean gpsMockLocationEnabled = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION) == 1;
				Log.d(LOG_TAG, "Mock Locations: " + gpsMockLocationEnabled);
			}catch(Exception e){
				Log.d(LOG_TAG, "Error getting setting: " + e.getMessage());
			}
		}
		
		if(isMockLocationsEnabled() && !mConsentGranted){
			updateState(InMotionState.LOCKED_MOCK_LOCATIONS);
			return;
		}
		int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
		if(permission != PackageManager.PERMISSION_GRANTED) {
			updateState(InMotionState.LOCKED_GPS_DENIED);
		} else if(!providerEnabled) {
			if(!mConsentGranted){
				updateState(InMotionState.LOCKED_GPS_OFF);
			}
		} else if(driving == null) {
			if(mConsentGranted){
				updateState(InMotionState.UNLOCKED);
			} else {
				updateState(InMotionState.LOCKED_ALL_UNKNOWN);
			}
		} else if(driving) {
			if(mConsentGranted){
				updateState(InMotionState.UNLOCKED);
			} else {
				updateState(InMotionState.LOCKED_GPS_UNKNOWN);
			}
		}
	}
    
    @Override
	public void updateStatus(Boolean driving, HOSInfo hos) {
    	Log.d(LOG_TAG, "updateStatus: "+driving+", consent = "+mConsentGranted);
    	LOG.info("["+mUsername+"] - updateDrivingStatus: "+driving+", consent = "+mConsentGranted);
    	mHOSInfo = hos;
    	boolean providerEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	
    	if(driving == null)
    	{
           if(!providerEnabled) {
        	   if(!mConsentGranted){
        		   updateState(InMotionState.LOCKED_GPS_OFF);
        	   }
           } else {
           		if(!mGpsActive && !mConsentGranted){
           			startLocationUpdates();
           		}
           }
    	} else if(driving) {
        	clearConsent(InMotionState.LOCKED_STATUS_UNKNOWN);
            if(!providerEnabled) {
            	updateState(InMotionState.LOCKED_GPS_OFF);
            } else if (!mGpsActive) {
                startLocationUpdates();
                
            	// The first time driving is seen, the full check runs; later starts just re-post
            	// the current state.
            	if(!mFirstActiveFlag){
            		handleGpsEvent();
            	} else {
            		updateState(mState);
            	}
            }
            // Set even when the provider is off, so the next GPS start skips the full check.
            mFirstActiveFlag = true;
        } else { //Not driving
	       	if(mGpsActive) {
	       		stopLocationUpdates();
	       	}
	       	updateState(InMotionState.UNLOCKED);
        }
    	
    }
    
    /**
     * Always false on Android M and later; earlier versions read ALLOW_MOCK_LOCATION, and any read
     * error counts as disabled.
     */
    private boolean isMockLocationsEnabled() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
    		return false;
    	}
    	
		boolean isEnabled = false;
		try {
			isEnabled = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION) == 1;
		} catch(Exception e) {
			Log.d(LOG_TAG, "Error getting setting: " + e.getMessage());
		}
		
		return isEnabled;
	}

	/**
	 * Without fine-location permission this defers to handleGpsEvent, which posts
	 * LOCKED_GPS_DENIED. With the provider off nothing happens and mGpsActive stays false.
	 */
	protected void startLocationUpdates() {
        boolean providerEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        Log.d(LOG_TAG, "Start Location Updates, GPS Provider enabled: "+providerEnabled+", permission: "+permission);
    	LOG.info("["+mUsername+"] - Start Location Updates, GPS Provider enabled: "+providerEnabled+", permission: "+permission);
        if(permission != PackageManager.PERMISSION_GRANTED) {
	        handleGpsEvent();
	        return;
        }
        
        if (providerEnabled) {
        	mGpsActive = true;
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, 0, mLocationListener);
            
            mLocationTimer = new LocationTimerTask();
            mTimer.schedule(mLocationTimer, LOCATION_UPDATE_TIMEOUT);
        }     
    }
    
    /**
     * Safe to call repeatedly: it clears the flag, removes the listener, and guards the timer
     * fields against null.
     */
    protected void stopLocationUpdates() {
    	Log.d(LOG_TAG, "stopLocationUpdates()");
    	mGpsActive = false;
        mLocationManager.removeUpdates(mLocationListener);

        if(mLocationTimer != null){
        	mLocationTimer.cancel();
        }
        
        if(mTimer != null){
        	mTimer.purge();
        }
    }
        
    //Lowers the consent level if it is LOCKED_ALL_UNKNOWN, otherwise clears it when it matches the given state
    private void clearConsent(InMotionState state){
    	if(mConsentGranted){
	    	String consentLevel = mPreferences.getString("PREF_INMOTION_CONSENT", null);
	    	
	    	if(consentLevel.equals(InMotionState.LOCKED_ALL_UNKNOWN.name())){
	    		//lower consent level
	        	SharedPreferences.Editor editor = mPreferences.edit();
	    		
	        	if(state == InMotionState.LOCKED_GPS_UNKNOWN){
		        	Log.d(LOG_TAG, "Changing consent to: "+InMotionState.LOCKED_STATUS_UNKNOWN);
		        	LOG.info("["+mUsername+"] - Changing consent to: "+InMotionState.LOCKED_STATUS_UNKNOWN);
		        	editor.putString("PREF_INMOTION_CONSENT", InMotionState.LOCKED_STATUS_UNKNOWN.name());
	        	} else { //state == InMotionState.LOCKED_STATUS_UNKNOWN
		        	Log.d(LOG_TAG, "Changing consent to: "+InMotionState.LOCKED_GPS_UNKNOWN);
		        	LOG.info("["+mUsername+"] - Changing consent to: "+InMotionState.LOCKED_GPS_UNKNOWN);
	        		editor.putString("PREF_INMOTION_CONSENT", InMotionState.LOCKED_GPS_UNKNOWN.name());
	        	}
	        	editor.commit();
	    	} else if(state.name().equals(consentLevel)){ 
	    		//clear consent level
	    		Log.d(LOG_TAG, "Consent cleared: "+consentLevel);
	    		LOG.info("["+mUsername+"] - Consent cleared: "+consentLevel);
	        	mConsentGranted = false;
	        	SharedPreferences.Editor editor = mPreferences.edit();
	    		// The preference listener ignores a removed key, so the flag was cleared above by
	    		// hand.
	    		editor.remove("PREF_INMOTION_CONSENT");
	    		editor.commit();
	    		
	    		//Notify listeners that consent has been cleared.
    			MotionAgreementClearedEvent e = new MotionAgreementClearedEvent();
    			mEventBus.post(e);
	    	} else {
	    		Log.d(LOG_TAG, "Consent not cleared: "+consentLevel);
	    		LOG.info("["+mUsername+"] - Consent not cleared: "+consentLevel);
	    	}
    	}
    }
    
    /**
     * The bound is ((20 - 0) + 1) + 0 = 21, so the result is an int from 0 to 20 inclusive.
     */
    private int getRandomSpeed() {
        int max = 20;
        int min = 0;
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt(((max - min) + 1) + min);

        return randomNum;
    }

	/**
	 * One-shot task; a new instance is created for each schedule because a TimerTask cannot be
	 * scheduled twice.
	 */
	private final class LocationTimerTask extends TimerTask {

		@Override
		public void run() {
			locationTimedOut();
			
		}
	}
}
