/*
 * Abstract base activity that locks its screen with a dialog while the device is judged to be
 * moving. Each resume registers the activity on the event bus and starts the detector, using a
 * speed threshold and messages read from the stored identity. Each pause unregisters the activity
 * and suspends the detector. The detector's InMotionEvent reaches onEvent, which either brings
 * navigation to the front or lets handleLockDialog show, update or dismiss a single tagged lock
 * dialog. The current state lives in mInMotionState, which is saved and restored across recreation
 * as an enum ordinal.
 */
package com.tordevio.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.inmotion.InMotionLockDialog;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.inmotion.MotionAgreementClearedEvent;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.MotionAgreementSavedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

/**
 * An activity that provides injections and runs InMotion detection.
 */
public abstract class InjectingActionBarMotionActivity extends InjectingActionBarActivity implements
        InMotionLockDialog.Callback, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String LOG_TAG = InjectingActionBarMotionActivity.class.getName();
    protected static final String STATE_IN_MOTION_STATE = "STATE_IN_MOTION_STATE";

    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected InMotionDetector mInMotionDetector;
    @Inject
    protected ConversationManager mConversationManager;

    protected boolean mIsTablet;
    protected boolean mIsPaused;
    protected InMotionState mInMotionState = InMotionState.UNLOCKED;

    protected String mLockMessage;
    protected String mOverrideMessage;

    private static final int REQUEST_LOCATION_PERMISSION = 106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTablet = getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The state is stored by ordinal, so reordering InMotionState changes what restored
        // bundles mean.
        outState.putInt(STATE_IN_MOTION_STATE, this.mInMotionState.ordinal());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int ordinal = savedInstanceState.getInt(STATE_IN_MOTION_STATE);
        // Index 0 and out-of-range values are ignored, and the current value is kept. getInt
        // returns 0 when the key is absent, so a bundle without it leaves the default state in
        // place.
        if (ordinal > 0 && ordinal < InMotionState.values().length) {
            this.mInMotionState = InMotionState.values()[ordinal];
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check avoids registering twice, which greenrobot EventBus rejects, for example when
        // onResume runs again without a matching onPause.
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }
        // Clearing the flag after registering lets onEvent act on events that arrive from the
        // detector started below.
        mIsPaused = false;
        beginInMotionDetection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is set before unregistering, so any event still being delivered is dropped by
        // onEvent.
        mIsPaused = true;
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        suspendInMotionDetection();

    }

    public InMotionState getInMotionState() {
        return mInMotionState;
    }

    protected void beginInMotionDetection() {

        // With no stored identity nothing happens: the detector is not started, and the lock
        // messages keep their earlier values.
        Authentication identity = Prefs.getIdentity(this);

        if (identity != null) {
            float inMotionSpeedThreshold = identity.getInMotionSpeedThreshold();
            mLockMessage = identity.getInMotionLockMessage();
            mOverrideMessage = identity.getInMotionOverrideMessage();

            // Both messages fall back to the same string resource when the identity supplies none.
            if (mLockMessage == null) {
                mLockMessage = getString(R.string.inmotion_driving_text);
            }

            if (mOverrideMessage == null) {
                mOverrideMessage = getString(R.string.inmotion_driving_text);
            }

            // A threshold of zero or below disables detection. The result of checkPermissions is
            // not used, so the detector starts whether or not location permission is held.
            if (inMotionSpeedThreshold > 0) {
                checkPermissions();
                mInMotionDetector.begin(inMotionSpeedThreshold);
            }
        }
    }

    /**
     * Returns false only after a permission request has been issued. It returns true when fine
     * location is already granted. It also returns true when a rationale should be shown, and in
     * that case it makes no request.
     */
    public boolean checkPermissions() {

        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Log.d(LOG_TAG, "Permission: " + permissionCheck);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
                return false;
            }
        } else {
            Log.d(LOG_TAG, "Permission granted!");
        }
        return true;

    }


    protected void suspendInMotionDetection() {
        mInMotionDetector.suspend();
    }


    /**
     * greenrobot EventBus finds subscriber methods by the name onEvent and the parameter type, so
     * these overloads are dispatched by event class.
     */
    public void onEvent(InMotionEvent event) {

        if (mIsPaused) {
            return;
        }

        boolean isNavServiceRunning = ((Application) getApplication()).isNavigating();

        // The check uses the state held before this event. If navigation is running and that state
        // is not UNLOCKED, navigation is reopened in locked mode and the event is dropped, so
        // mInMotionState is not updated from it.
        if (isNavServiceRunning && this.mInMotionState != InMotionState.UNLOCKED) {

            Log.v(LOG_TAG, "Return to nav - isNavRunning: " + isNavServiceRunning + ", motion status: "
                    + mInMotionState.name());

            //nav is in the background - bring it forward & keep app locked
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.putExtra("ARG_APP_LOCKED", true);
            startActivity(intent);
            return;
        }


        //otherwise - handle the event as usual...
        handleLockDialog(event);
    }

    public void onEvent(MotionAgreementSavedEvent event) {
        Log.d(LOG_TAG, "Received MotionAgreementSavedEvent");
        // A saved agreement triggers a sync of conversations with the flag set to true.
        mConversationManager.sync(true);
    }

    public void onEvent(MotionAgreementClearedEvent event) {
        mConversationManager.clearMotionAgreements();
    }

    /**
     * Called by the lock dialog through its Callback and hands the consent text straight to the
     * conversation manager.
     */
    @Override
    public void agreementConsent(String messageBody) {
        mConversationManager.saveMotionAgreement(messageBody);
    }

    /**
     * The state is recorded before the dialog is handled, so getInMotionState reflects every event
     * that reaches here, including ones that only fall to the default case. The dialog is looked
     * up by its tag, so repeated events update one dialog instead of stacking new ones.
     */
    public void handleLockDialog(InMotionEvent event) {
        mInMotionState = event.getState();
        FragmentManager manager = getSupportFragmentManager();
        InMotionLockDialog dialog = (InMotionLockDialog) manager.findFragmentByTag("InMotionLockDialog");

        switch (mInMotionState) {

            // A new dialog for this state is created with a null message, while an existing dialog
            // is updated with the override message.
            case LOCKED_GPS_DENIED:
                Log.v(LOG_TAG, "LOCKED Event received: " + mInMotionState);
                if (dialog == null) {
                    dialog = InMotionLockDialog.newInstance(mInMotionState, null);
                    dialog.setCallback(this);
                    dialog.show(manager, "InMotionLockDialog");
                } else {
                    dialog.updateMessage(mInMotionState, mOverrideMessage);
                }
                break;
            case LOCKED_GPS_UNKNOWN:
                Log.v(LOG_TAG, "LOCKED Event received: " + mInMotionState);
                if (dialog == null) {
                    dialog = InMotionLockDialog.newInstance(mInMotionState, mOverrideMessage);
                    dialog.setCallback(this);
                    dialog.show(manager, "InMotionLockDialog");
                } else {
                    dialog.updateMessage(mInMotionState, mOverrideMessage);
                }
                break;
            // These five states all use the lock message.
            case LOCKED:
            case LOCKED_STATUS_UNKNOWN:
            case LOCKED_ALL_UNKNOWN:
            case LOCKED_GPS_OFF:
            case LOCKED_MOCK_LOCATIONS:
                Log.v(LOG_TAG, "LOCKED Event received: " + mInMotionState);
                if (dialog == null) {
                    dialog = InMotionLockDialog.newInstance(mInMotionState, mLockMessage);
                    dialog.setCallback(this);
                    dialog.show(manager, "InMotionLockDialog");
                } else {
                    dialog.updateMessage(mInMotionState, mLockMessage);
                }
                break;
            // Unlocking only dismisses a dialog if one is showing; without one it does nothing.
            case UNLOCKED:
                Log.v(LOG_TAG, "UNLOCKED Event received");
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

}
