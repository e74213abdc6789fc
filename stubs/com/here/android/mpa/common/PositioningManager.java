// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// Positions come from the platform's LocationManager (GPS and network providers) and are passed
// on to the registered listeners.
package com.here.android.mpa.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class PositioningManager {
    public enum LocationMethod {
        GPS_NETWORK
    }

    public enum LocationStatus {
        AVAILABLE, TEMPORARILY_UNAVAILABLE, OUT_OF_SERVICE
    }

    public enum LogType {
        DATA_SOURCE
    }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private static PositioningManager sInstance;

    private final List<WeakReference<OnPositionChangedListener>> mListeners = new ArrayList<>();
    private GeoPosition mPosition;
    private boolean mStarted;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mPosition = toPosition(location);
            for (WeakReference<OnPositionChangedListener> reference : new ArrayList<>(mListeners)) {
                OnPositionChangedListener listener = reference.get();
                if (listener != null) {
                    // isMapMatched is always false here, as no road network is held, whereas HERE
                    // can report positions matched to the road.
                    listener.onPositionUpdated(LocationMethod.GPS_NETWORK, mPosition, false);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static synchronized PositioningManager getInstance() {
        if (sInstance == null) {
            sInstance = new PositioningManager();
        }
        return sInstance;
    }

    private static LocationManager locationManager() {
        Context context = ApplicationContext.get();
        return context != null ? (LocationManager) context.getSystemService(Context.LOCATION_SERVICE) : null;
    }

    private static GeoPosition toPosition(Location location) {
        return new GeoPosition(new GeoCoordinate(location.getLatitude(), location.getLongitude()),
                location.getBearing());
    }

    /**
     * The method argument is ignored: every enabled platform provider is asked for a fix each
     * second, whereas HERE positions by the method it is given.
     */
    @SuppressLint("MissingPermission")
    public boolean start(LocationMethod method) {
        LocationManager manager = locationManager();
        if (manager == null) {
            return false;
        }
        if (!mStarted) {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
            }
            mStarted = true;
        }
        return true;
    }

    public void stop() {
        LocationManager manager = locationManager();
        if (manager != null) {
            manager.removeUpdates(mLocationListener);
        }
        mStarted = false;
    }

    public void addListener(WeakReference<OnPositionChangedListener> listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnPositionChangedListener listener) {
        for (WeakReference<OnPositionChangedListener> reference : new ArrayList<>(mListeners)) {
            if (reference.get() == null || reference.get() == listener) {
                mListeners.remove(reference);
            }
        }
    }

    /** The latest fix, else the platform's newest last known location, else an invalid position. */
    @SuppressLint("MissingPermission")
    public GeoPosition getLastKnownPosition() {
        if (mPosition != null) {
            return mPosition;
        }
        Location newest = null;
        LocationManager manager = locationManager();
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        }
        return newest != null ? toPosition(newest) : new GeoPosition(new GeoCoordinate(Double.NaN, Double.NaN), 0);
    }

    public GeoPosition getPosition() {
        return getLastKnownPosition();
    }

    /**
     * The method argument is ignored: the status depends only on whether any platform provider is
     * enabled and whether a fix has arrived.
     */
    public LocationStatus getLocationStatus(LocationMethod method) {
        LocationManager manager = locationManager();
        if (manager == null || manager.getProviders(true).isEmpty()) {
            return LocationStatus.OUT_OF_SERVICE;
        }
        return mPosition != null ? LocationStatus.AVAILABLE : LocationStatus.TEMPORARILY_UNAVAILABLE;
    }

    public void setLogType(EnumSet<LogType> types) {
    }
}
