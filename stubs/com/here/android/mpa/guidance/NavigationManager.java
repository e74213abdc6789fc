// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// Guidance along a straight-segment Route. Navigation runs until stop(); a simulation drives the
// route at the given speed (m/s), reaching each stopover and then ending by itself. Listeners are
// told of start, stopovers and end; there are no voice instructions, lanes, traffic or speed limits.
package com.here.android.mpa.guidance;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public class NavigationManager {
    public enum Error {
        NONE, INVALID_PARAMETERS
    }

    public enum NavigationState {
        IDLE, RUNNING
    }

    public enum NavigationMode {
        NONE, NAVIGATION, SIMULATION
    }

    public enum MapUpdateMode {
        NONE, ROADVIEW
    }

    public enum UnitSystem {
        METRIC, IMPERIAL_US
    }

    public enum NaturalGuidanceMode {
        TRAFFIC_LIGHT, STOP_SIGN, JUNCTION
    }

    public enum TrafficAvoidanceMode {
        MANUAL, DISABLE
    }

    public static class AudioPlayer {
        private AudioPlayerDelegate mDelegate;
        private float mVolume = 1.0f;

        public void setDelegate(AudioPlayerDelegate delegate) { mDelegate = delegate; }
        public void setVolume(float volume) { mVolume = volume; }
        /** Nothing is played by the stand-in, so there is nothing to stop. */
        public void stop() { }
        public int getStreamId() { return AudioManager.STREAM_MUSIC; }
    }

    public static class VoiceGuidanceOptions {
        private VoiceSkin mVoiceSkin;

        public void setVoiceSkin(VoiceSkin voiceSkin) { mVoiceSkin = voiceSkin; }
    }

    public interface PositionListener {
        void onPositionUpdated(GeoPosition position);
    }

    public interface GpsSignalListener {
        void onGpsLost();
        void onGpsRestored();
    }

    public static abstract class AudioFeedbackListener {
        public void onAudioStart() { }
        public void onAudioEnd() { }
    }

    public static abstract class NewInstructionEventListener {
        public void onNewInstructionEvent() { }
    }

    public interface ManeuverEventListener {
        void onManeuverEvent();
    }

    public interface RerouteListener {
        void onRerouteBegin();
        void onRerouteEnd(RouteResult routeResult, RoutingError error);
    }

    public static abstract class TrafficRerouteListener {
        public void onTrafficRerouteBegin(TrafficNotification notification) { }
        public void onTrafficRerouted(RouteResult routeResult) { }
        public void onTrafficRerouteFailed(TrafficNotification notification) { }
    }

    public interface LaneInformationListener {
        void onLaneInformation(List<LaneInformation> lanes, RoadElement roadElement);
    }

    public static abstract class SpeedWarningListener {
        public void onSpeedExceeded(String roadName, float speedLimit) { }
        public void onSpeedExceededEnd(String roadName, float speedLimit) { }
    }

    public interface NavigationManagerEventListener {
        void onRunningStateChanged();
        void onNavigationModeChanged();
        void onEnded(NavigationMode mode);
        void onMapUpdateModeChanged(MapUpdateMode mode);
        void onRouteUpdated(Route route);
        void onCountryInfo(String country, String region);
        void onStopoverReached(int index);
    }

    /** Distance to the next maneuver when it is not known. */
    private static final long UNKNOWN_DISTANCE = 0x7fffffff;

    private static NavigationManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioPlayer mAudioPlayer = new AudioPlayer();
    private final VoiceGuidanceOptions mVoiceGuidanceOptions = new VoiceGuidanceOptions();
    private final TrafficWarner mTrafficWarner = new TrafficWarner();
    private final List<WeakReference<NavigationManagerEventListener>> mEventListeners = new ArrayList<>();
    private final List<WeakReference<ManeuverEventListener>> mManeuverListeners = new ArrayList<>();
    private final List<WeakReference<NewInstructionEventListener>> mInstructionListeners = new ArrayList<>();
    private final List<WeakReference<LaneInformationListener>> mLaneListeners = new ArrayList<>();
    private final List<WeakReference<RerouteListener>> mRerouteListeners = new ArrayList<>();
    private final List<WeakReference<SpeedWarningListener>> mSpeedWarningListeners = new ArrayList<>();
    private final List<WeakReference<TrafficRerouteListener>> mTrafficRerouteListeners = new ArrayList<>();
    private final List<WeakReference<AudioFeedbackListener>> mAudioFeedbackListeners = new ArrayList<>();
    private final List<WeakReference<GpsSignalListener>> mGpsSignalListeners = new ArrayList<>();
    private Map mMap;
    private Route mRoute;
    private int mNextManeuver;
    private long mStartedAt;
    private NavigationState mState = NavigationState.IDLE;
    private NavigationMode mMode = NavigationMode.NONE;

    public static synchronized NavigationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationManager();
        }
        return sInstance;
    }

    private static <T> void remove(List<WeakReference<T>> listeners, T listener) {
        for (WeakReference<T> reference : new ArrayList<>(listeners)) {
            if (reference.get() == null || reference.get() == listener) {
                listeners.remove(reference);
            }
        }
    }

    private static <T> List<T> live(List<WeakReference<T>> references) {
        List<T> listeners = new ArrayList<>();
        for (WeakReference<T> reference : references) {
            if (reference.get() != null) {
                listeners.add(reference.get());
            }
        }
        return listeners;
    }

    private Error start(Route route, NavigationMode mode) {
        if (route == null) {
            return Error.INVALID_PARAMETERS;
        }
        mHandler.removeCallbacksAndMessages(null);
        mRoute = route;
        mNextManeuver = Math.min(1, route.getManeuvers().size() - 1);
        mStartedAt = System.currentTimeMillis();
        mState = NavigationState.RUNNING;
        mMode = mode;
        for (NavigationManagerEventListener listener : live(mEventListeners)) {
            listener.onRunningStateChanged();
            listener.onNavigationModeChanged();
        }
        return Error.NONE;
    }

    public Error startNavigation(Route route) {
        return start(route, NavigationMode.NAVIGATION);
    }

    /** Drives the route at speed metres per second. */
    public Error simulate(Route route, long speed) {
        // Unlike HERE, which moves the reported position along the route, this only posts each
        // maneuver's arrival after the summed distance times 1000 divided by speed milliseconds,
        // and PositioningManager is never moved. For example, 500 m at 10 m/s fires after 50000
        // ms, and speed 0 counts as 1 m/s.
        Error error = start(route, NavigationMode.SIMULATION);
        if (error == Error.NONE) {
            List<Maneuver> maneuvers = route.getManeuvers();
            long elapsed = 0;
            for (int i = 1; i < maneuvers.size(); i++) {
                final int index = i;
                elapsed += maneuvers.get(i).getDistanceFromPreviousManeuver() * 1000L / Math.max(speed, 1);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reached(index);
                    }
                }, elapsed);
            }
        }
        return error;
    }

    private void reached(int index) {
        boolean end = index == mRoute.getManeuvers().size() - 1;
        mNextManeuver = Math.min(index + 1, mRoute.getManeuvers().size() - 1);
        for (ManeuverEventListener listener : live(mManeuverListeners)) {
            listener.onManeuverEvent();
        }
        if (end) {
            stop();
        } else {
            for (NavigationManagerEventListener listener : live(mEventListeners)) {
                // Every maneuver between the first and the last is reported as a stopover, counted
                // from 0 for maneuver 1, whereas HERE reports only the route's waypoints.
                listener.onStopoverReached(index - 1);
            }
        }
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        if (mState == NavigationState.IDLE) {
            return;
        }
        NavigationMode mode = mMode;
        mState = NavigationState.IDLE;
        mMode = NavigationMode.NONE;
        for (NavigationManagerEventListener listener : live(mEventListeners)) {
            listener.onRunningStateChanged();
            listener.onEnded(mode);
        }
    }

    public void setRoute(Route route) {
        mRoute = route;
        mNextManeuver = Math.min(1, route.getManeuvers().size() - 1);
        for (NavigationManagerEventListener listener : live(mEventListeners)) {
            listener.onRouteUpdated(route);
        }
    }

    public NavigationState getRunningState() {
        return mState;
    }

    public NavigationMode getNavigationMode() {
        return mMode;
    }

    public Maneuver getNextManeuver() {
        return mRoute != null && mState == NavigationState.RUNNING ? mRoute.getManeuvers().get(mNextManeuver) : null;
    }

    /** Metres from the last known position to the next maneuver, or 0x7fffffff when unknown. */
    public long getNextManeuverDistance() {
        Maneuver next = getNextManeuver();
        GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
        if (next == null || !position.isValid()) {
            return UNKNOWN_DISTANCE;
        }
        return Math.round(position.getCoordinate().distanceTo(next.getCoordinate()));
    }

    /** The start time plus the route's travel time; there is no traffic. */
    public Date getEta(boolean wholeRoute, Route.TrafficPenaltyMode mode) {
        // Both arguments are ignored: the result is always the start time plus the whole route's
        // traffic-free duration, whereas HERE uses wholeRoute to choose between the destination
        // and the next stopover and applies the traffic mode.
        if (mRoute == null) {
            return null;
        }
        return new Date(mStartedAt + mRoute.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration() * 1000L);
    }

    /**
     * The mode is not stored. It is only passed on to listeners, and the map given to setMap is
     * never moved, whereas in HERE ROADVIEW makes the map follow the position.
     */
    public void setMapUpdateMode(MapUpdateMode mode) {
        for (NavigationManagerEventListener listener : live(mEventListeners)) {
            listener.onMapUpdateModeChanged(mode);
        }
    }

    public void setMap(Map map) { mMap = map; }
    public AudioPlayer getAudioPlayer() { return mAudioPlayer; }
    public VoiceGuidanceOptions getVoiceGuidanceOptions() { return mVoiceGuidanceOptions; }
    public TrafficWarner getTrafficWarner() { return mTrafficWarner; }

    // Settings of the guidance the stand-in does not give (voice, speed warnings, traffic reroutes).
    public Error setDistanceUnit(UnitSystem unitSystem) { return Error.NONE; }
    public Error setNaturalGuidanceMode(EnumSet<NaturalGuidanceMode> modes) { return Error.NONE; }
    public Error setSpeedWarningOptions(int lowSpeedOffset, int highSpeedOffset, int highSpeedBoundary) { return Error.NONE; }
    public Error setTrafficAvoidanceMode(TrafficAvoidanceMode mode) { return Error.NONE; }
    public Error setRouteRequestInterval(int milliseconds) { return Error.NONE; }
    public Error repeatVoiceCommand() { return Error.NONE; }

    public void addNavigationManagerEventListener(WeakReference<NavigationManagerEventListener> l) { mEventListeners.add(l); }
    public void removeNavigationManagerEventListener(NavigationManagerEventListener l) { remove(mEventListeners, l); }
    public void addManeuverEventListener(WeakReference<ManeuverEventListener> l) { mManeuverListeners.add(l); }
    public void removeManeuverEventListener(ManeuverEventListener l) { remove(mManeuverListeners, l); }
    public void addNewInstructionEventListener(WeakReference<NewInstructionEventListener> l) { mInstructionListeners.add(l); }
    public void removeNewInstructionEventListener(NewInstructionEventListener l) { remove(mInstructionListeners, l); }
    public void addLaneInformationListener(WeakReference<LaneInformationListener> l) { mLaneListeners.add(l); }
    public void removeLaneInformationListener(LaneInformationListener l) { remove(mLaneListeners, l); }
    public void addRerouteListener(WeakReference<RerouteListener> l) { mRerouteListeners.add(l); }
    public void removeRerouteListener(RerouteListener l) { remove(mRerouteListeners, l); }
    public void addSpeedWarningListener(WeakReference<SpeedWarningListener> l) { mSpeedWarningListeners.add(l); }
    public void removeSpeedWarningListener(SpeedWarningListener l) { remove(mSpeedWarningListeners, l); }
    public void addTrafficRerouteListener(WeakReference<TrafficRerouteListener> l) { mTrafficRerouteListeners.add(l); }
    public void removeTrafficRerouteListener(TrafficRerouteListener l) { remove(mTrafficRerouteListeners, l); }
    public void addAudioFeedbackListener(WeakReference<AudioFeedbackListener> l) { mAudioFeedbackListeners.add(l); }
    public void removeAudioFeedbackListener(AudioFeedbackListener l) { remove(mAudioFeedbackListeners, l); }
    public void addGpsSignalListener(WeakReference<GpsSignalListener> l) { mGpsSignalListeners.add(l); }
    public void removeGpsSignalListener(GpsSignalListener l) { remove(mGpsSignalListeners, l); }
}
