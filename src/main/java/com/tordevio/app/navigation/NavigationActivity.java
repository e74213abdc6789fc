/*
 * Runs the truck navigation screen. Once location permission is granted, it starts the map engine.
 * It then plans a route from the current position, or from a supplied origin, through any
 * intermediate stops to a destination stop. Finally it drives turn-by-turn guidance or a simulated
 * drive along that route. Every route result is placed in slot 0 of a fresh RouteEvaluator, and
 * the handler for NavigationRouteAnalysisFinishedEvent picks a follow-up step from the
 * mIsRerouting and isTrafficReroute flags. Guidance listeners are attached in startGuidance and
 * detached in guidanceStopped. The navigation-ended callback either finishes the activity on
 * arrival or falls back to the route overview. Fields such as currentRoute, mDestination and
 * mRouteEvaluator are read and replaced by many asynchronous callbacks.
 */
package com.tordevio.app.navigation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import ch.qos.logback.classic.Level;

import com.androidadvance.topsnackbar.TSnackbar;
import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.databinding.ActivityNavBinding;
import com.tordevio.app.geotab.HOSUpdater;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.inmotion.TTSInMotionEvent;
import com.tordevio.app.navigation.event.NavigationRouteAnalysisFinishedEvent;
import com.tordevio.app.navigation.event.StopNavigationEvent;
import com.tordevio.app.navigation.event.StopServiceEvent;
import com.tordevio.app.routing.BannedPolygon;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.app.routing.RouteAnalysisResult;
import com.tordevio.app.routing.RouteEvaluator;
import com.tordevio.app.routing.RouteUtil;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.view.ColoredProgressDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.IconCategory;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficNotification;
import com.here.android.mpa.guidance.TrafficNotificationInfo;
import com.here.android.mpa.guidance.TrafficWarner;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoicePackage;
import com.here.android.mpa.guidance.VoiceSkin;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.OnMapRenderListener;
import com.here.android.mpa.mapping.SupportMapFragment;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.mapping.TrafficEventObject;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The permission callback lets setup resume after the location prompt, and the loader callbacks
 * fill the avoid and ignore maneuver lists that route calculation turns into banned areas.
 */
public class NavigationActivity extends InjectingActionBarMotionActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback, LoaderManager.LoaderCallbacks {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    static final String LOG_TAG = NavigationActivity.class.getCanonicalName();
    /**
     * Prefix on every message that logRemote sends through the slf4j logger; the user name, client
     * key and app version follow it in brackets.
     */
    private static final String REMOTE_LOG_KEY = "NAVIGATION - ";
    /**
     * Name of the private SharedPreferences file, opened in onCreate; the start button reads the
     * legal-agreement flag from it.
     */
    protected static final String PREFERENCES_KEY = "eleos";

    /**
     * Load id key, read from the nested ARG_BUNDLE rather than from the intent extras; init and
     * saveLoad use it to fetch the load from LoadManager.
     */
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    private static final String ARGREEMENT_KEY = "AGREEMENT_KEY";
    public static final String ARG_APP_LOCKED = "ARG_APP_LOCKED";
    /**
     * Intent extra holding a nested Bundle; the load id, origin, destination and stop-list keys
     * are all looked up inside this bundle, not on the intent itself.
     */
    public static final String ARG_BUNDLE = "ARG_BUNDLE";
    public static final String ARG_DESTINATION = "ARG_DESTINATION";
    public static final String ARG_ORIGIN = "ARG_ORIGIN";
    /**
     * Extra put on the result intent when guidance ends at the destination; it carries the
     * destination stop's number back to the caller with RESULT_OK.
     */
    public static final String STOP_NUMBER_ARRIVED = "STOP_NUMBER_ARRIVED";
    public static final String ARG_STOP_LIST = "ARG_STOP_LIST";
    private static final boolean USE_REROUTE_HACK = true;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;
    /**
     * Zoom level and tilt in degrees applied to the map when guidance starts; guidanceStopped
     * resets tilt to 0, and the zoom is left to zoomToRoute.
     */
    private static final int NAVIGATION_ZOOM = 18;
    private static final int NAVIGATGION_TILT = 55;
    /**
     * Arrival cutoff for onEnded: guidance counts as arrived when the end marker lies less than
     * this distance, as returned by GeoCoordinate.distanceTo, from the last known position.
     * Simulation runs always count as arrived.
     */
    private static final double ARRIVAL_THRESHOLD = 300.0;
    /**
     * Milliseconds during which speakAdvisement stays silent when the same advisement text is
     * requested again; 60000 is one minute.
     */
    private static final int ADVISEMENT_INTERVAL = 60000;
    private static final boolean SHOW_SPEED_LIMIT = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private Logger LOG;
    /**
     * Built with serializeSpecialFloatingPointValues, so NaN or infinite doubles in trucks, route
     * options or routes are written out instead of making Gson throw. The same instance parses the
     * stop's route-id list and stored maneuvers.
     */
    private Gson mGson;
    /**
     * Set to true only inside the delayed retry for INSUFFICIENT_MAP_DATA and never reset in this
     * class, so at most one such retry happens per activity instance.
     */
    private boolean isInsufficient = false;

    SharedPreferences mPreferences;
    /**
     * Voice id used both to look up the local voice skin and to request its download.
     */
    private final int EN_US_ID = 206;

    /**
     * Null until the map engine reports success in init; the click handlers and listeners below
     * read it without a null check, so they assume the engine has finished.
     */
    private Map map = null;
    private SupportMapFragment mapFragment = null;
    private NavigationManager mNavigationManager;
    private MapContainer mMapContainer;
    private MapContainer mPoiContainer;
    private Handler mHandler;
    private ActivityNavBinding mBinding;
    private Image mNavImage;
    private Image mGPSImage;
    private Image mWeighStation;
    private Image mPoiImage;
    private Image mManeuverWarning;
    /**
     * Keeps the last computed day or night state in mState. checkMapMode refreshes it on every
     * valid fix, and applyOptions and the lane listener read it to resolve the AUTO map mode.
     */
    private TwilightCalculator mTwilightCalculator = new TwilightCalculator();

    private AudioManager mAudioManager;

    /**
     * Tells whether the map has been centered on a real fix. With a destination it also tells
     * whether the route options dialog has opened; the position handler and init set it, while
     * clearRoute and onBackPressed clear it.
     */
    private boolean firstPositionSet = false;
    /**
     * First fix recorded when there is no destination; calculateRoute falls back to it when the
     * positioning manager has no valid coordinate.
     */
    private GeoCoordinate mDefaultLocation;
    private Bundle mBundle;
    private Load mLoad;
    private String mLoadId;

    /**
     * Weigh stations found by corridorSearch along the current route. Each PoiAlert keeps its own
     * alert status, and checkForPoisToAlert moves that status forward as the truck approaches.
     */
    private List<PoiAlert> mPoisToAlert = new ArrayList<>();

    private float mDensity;
    private boolean mRemoteLoggingEnabled = false;
    /**
     * Set when the driver chooses to route anyway despite errors; showRouteOverview then shows the
     * options-violated text instead of the restriction summary.
     */
    private boolean mHasViolations = false;

    private String mUsername;

    private Stop mOrigin;
    private Stop mDestination;
    private MapMarker mStartMarker;
    private MapMarker mEndMarker;
    /**
     * Maneuvers currently drawn as warning markers; findDangerousManeuver searches this list to
     * map a tapped marker back to its maneuver.
     */
    private List<DifficultManeuver> mDangerousManeuvers;
    private MapContainer mDangerousManeuverContainer;
    private MapRoute currentRoute;
    private RouteEvaluator mRouteEvaluator;
    /**
     * True from the start of a reroute until a rerouted route is accepted. While it is set,
     * onEnded skips teardown, the analysis event goes to handleRerouteUpdates, and the position
     * handler steers the map by hand.
     */
    private boolean mIsRerouting = false;

    /**
     * Previous and upcoming maneuvers. The instruction listener shifts next into current on each
     * new instruction, startGuidance seeds next with the route's first maneuver, and
     * guidanceStopped clears both.
     */
    private Maneuver mCurrentManeuver;
    private Maneuver mNextManeuver;

    /**
     * Route and display settings in effect. showRouteOptions replaces it with the dialog's copy,
     * and applyOptions plus the route builders read from it.
     */
    private NavigationOptions mNavigationOptions = new NavigationOptions();

    private TextToSpeech mTTS;
    private NavigationAudioHandler mAudioHandler;
    /**
     * Transform center saved just before guidance shifts it downward; guidanceStopped puts it
     * back. onSizeChanged recomputes it from the new map size while navigating.
     */
    private PointF mTransformCenter;

    private TSnackbar mSnackbar;
    /**
     * Holds at most one entry, the last spoken advisement and when it was spoken, because
     * speakAdvisement clears the map before each put.
     */
    private HashMap<String, Date> mLastAdvisement = new HashMap<>();
    /**
     * Filled by onLoadFinished from stored route preferences. Avoid maneuvers add banned polygons
     * to each route request, and both lists are copied into every RouteAnalysisResult.
     */
    private ArrayList<DifficultManeuver> mAvoidManeuvers;
    private List<DifficultManeuver> mIgnoreManeuvers;

    /**
     * In-motion TTS messages waiting for the driver to tap the snackbar; the tap speaks them in
     * arrival order and empties the list.
     */
    protected ArrayList<String> mMessages;
    protected Application mApp;
    protected HOSUpdater mHOSUpdater;
    private LinearLayout mHOSContainer;

    /**
     * One runnable instance so rerouteDelayed can post it and the exit dialog can cancel it with
     * removeCallbacks.
     */
    protected Runnable mRerouteRunnable = () -> reroute();

    /**
     * Set once a traffic-suggested route has gone into analysis. It sends the next analysis event
     * to handleTrafficRerouteUpdates and makes onTrafficRerouted ignore further offers. It is
     * cleared when the snackbar is dismissed or the route is rejected.
     */
    private boolean isTrafficReroute = false;
    @Inject
    protected SearchManager mSearchManager;
    @Inject
    protected RouteLogManager mRouteLogManager;
    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected PDEManager mPDEManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected EventBus mEventBus;

    @Inject
    protected LoadManager mLoadManager;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Activity Life Cycle
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(LOG_TAG, "onCreate() - " + (bundle == null));

        // The HOS updater gets the binding's container and a Handler on the main thread; onResume
        // starts it and onPause finishes it.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_nav);
        mHOSContainer = mBinding.hosContainer;
        mApp = (Application) getApplication();
        mHOSUpdater = new HOSUpdater(mApp, mHOSContainer, new Handler());

        // The logback logger for this class is fixed at INFO, so the LOG.info calls in logRemote
        // pass through.
        LOG = LoggerFactory.getLogger(NavigationActivity.class);
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(NavigationActivity.class)).setLevel(Level.INFO);
        mGson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

        mPreferences = getSharedPreferences(PREFERENCES_KEY, MODE_PRIVATE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Screen density, later handed to NavigationUtil.showRoadIcon to size road icons.
        mDensity = metrics.density;

        // getSupportActionBar is called without a null check, so the activity theme must supply an
        // action bar.
        getSupportActionBar().hide();

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Search for the map fragment to finish setup by calling init().
        firstPositionSet = false;

        // Without the nested bundle there is no load id and no destination, and init later sends
        // the user to the dashboard.
        mBundle = getIntent().getBundleExtra(ARG_BUNDLE);
        if (mBundle != null) {
            mLoadId = mBundle.getString(ARG_LOAD_ID);
            mLoad = mLoadManager.getLoad(mLoadId);
        }
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
        // The isolated disk cache must be set before the map fragment is initialised in init. The
        // cache root sits under the app's external files directory, and the intent name is derived
        // from the package name.
        String cahePath = getApplicationContext().getPackageName() + ".MapService.v3";
        String cacheFiles = getApplicationContext().getExternalFilesDir(null) + File.separator + ".here-maps";
        Log.d(LOG_TAG, "setIsolatedDiskCacheRootPath: " + cacheFiles + ", " + cahePath);
        boolean isCacheSet = MapSettings.setIsolatedDiskCacheRootPath(cacheFiles, cahePath);
        if (!isCacheSet) {
            Log.w(LOG_TAG, "Failed setting map disk cache.");
        }

        // The channel has to exist before NavigationService or NavigationNotification post on
        // Android O and later; creating it again with the same id is allowed.
        createNotificationChannel();

        // When permission is still missing, init runs later from onRequestPermissionsResult
        // instead of here.
        if (checkAndRequestPermissions()) {
            init();
        }
    }

    @SuppressLint("HandlerLeak")
    private void init() {
        // A missing identity leaves remote logging off and the map context without credentials.
        Authentication identity = Prefs.getIdentity(this);
        if (identity != null) {
            mUsername = identity.getUsername();
            mRemoteLoggingEnabled = identity.getRemoteLogging() == null ? false
                    : identity.getRemoteLogging().isNavigationEnabled();

        }

        // The credentials, fixed start center, crash-stack setting and disk cache size all have to
        // be set on the context before mapFragment.init.
        ApplicationContext appCtx = new ApplicationContext(this);
        if (identity != null && identity.getHereCredentials() != null) {
            appCtx.setAppIdCode(identity.getHereCredentials().appId, identity.getHereCredentials().appCode);
            appCtx.setLicenseKey(identity.getHereCredentials().licenseKey);
        }
        // Fixed fallback center used until any position is known; the success branch repeats it at
        // zoom 5 when mDefaultLocation is null.
        appCtx.setMapCenter(39.8282213, -98.5817062);
        appCtx.setSdkVersionInCrashStack(false);
        // Cache size comes from remote config, with 256 as the fallback; see getDiskCacheSize.
        appCtx.setDiskCacheSize(getDiskCacheSize());
        // Runs asynchronously. Everything that needs the map, the NavigationManager or the route
        // is set up inside this callback, and on any other error code the activity shows an alert
        // and finishes.
        mapFragment.init(appCtx, new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error e) {
                Log.d(LOG_TAG, "onEngineIntializationCompleted(): " + e);
                if (e == Error.NONE) {

                    map = mapFragment.getMap();
                    // On first creation mDefaultLocation is still null, so the else branch runs.
                    // The first branch applies when init runs again after a fix was recorded.
                    if (mDefaultLocation != null) {
                        map.setCenter(mDefaultLocation, Map.Animation.BOW);
                        map.setZoomLevel(15);
                    } else {
                        map.setCenter(new GeoCoordinate(39.8282213, -98.5817062), Map.Animation.NONE);
                        map.setZoomLevel(5);
                    }
                    //3D and landmarks
                    map.setProjectionMode(Map.Projection.GLOBE);
                    map.setExtrudedBuildingsVisible(true);
                    map.setLandmarksVisible(true);
                    // Built-in POI markers and safety spots are hidden so the app's own route,
                    // stop and weigh-station markers stand out; truck restriction overlays stay
                    // on.
                    map.setCartoMarkersVisible(IconCategory.ALL, false);
                    map.setSafetySpotsVisible(false);
                    map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS));
                    map.setTrafficInfoVisible(true);

                    //register to position and speed updates
                    PositioningManager posMgr = PositioningManager.getInstance();
                    // The positioning manager only gets a WeakReference, so the mapPositionHandler
                    // field is what keeps this listener alive for the activity's lifetime.
                    PositioningManager.OnPositionChangedListener lsnr = mapPositionHandler;
                    posMgr.addListener(new WeakReference<>(lsnr));
                    if (mapFragment.getPositionIndicator() != null){
                        mapFragment.getPositionIndicator().setVisible(true);
                        mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(true);
                    } else {
                        Log.w(LOG_TAG, "MapFragment PositionIndicator is null.");
                    }

                    // Reduced frame rate is decided once per engine start from remote config and
                    // the device model; see shouldUseLowFrameRate. Map.setMaximumFps and
                    // enableMaximumFpsLimit are static, so they affect every map.
                    boolean shouldUseLowFrameRate = shouldUseLowFrameRate();
                    if (shouldUseLowFrameRate) {
                        Log.i(LOG_TAG, "Setting reduced frame rate...");
                        map.setFadingAnimations(false);
                        Map.setMaximumFps(10);
                        Map.enableMaximumFpsLimit(true);
                    }

                    //initialize marker images
                    mNavImage = new Image();
                    mGPSImage = new Image();
                    mWeighStation = new Image();
                    mPoiImage = new Image();
                    mManeuverWarning = new Image();
                    Bitmap mapAuerBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.position_indicator_icon_white_circle);
                    mNavImage.setBitmap(mapAuerBitmap);

                    Bitmap poiMarkerBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.poi_marker);
                    mPoiImage.setBitmap(poiMarkerBitmap);

                    Bitmap posBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.position_dot);
                    mGPSImage.setBitmap(posBitmap);

                    Bitmap weighStationBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.weigh_station_icon);
                    mWeighStation.setBitmap(weighStationBitmap);

                    Bitmap maneuverWarningBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.maneuver_warning_generic);
                    mManeuverWarning.setBitmap(maneuverWarningBitmap);

                    // Sets the GPS dot marker without a null check, although the check above may
                    // have found the indicator null.
                    mapFragment.getPositionIndicator().setMarker(mGPSImage);
                    //call start
                    PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);

                    // If a valid last position already exists, the map centers on it and
                    // firstPositionSet is set here. The position handler's first-fix branch is
                    // then skipped, and the route options open from the destination block below.
                    GeoPosition mapPos = PositioningManager.getInstance().getLastKnownPosition();
                    if (mapPos != null && mapPos.isValid()) {
                        map.setCenter(mapPos.getCoordinate(), Map.Animation.BOW);
                        firstPositionSet = true;
                    } else {
                        Log.d(LOG_TAG, "Last known position is not available...");
                    }
                    // applyOptions has to run after the map is assigned because it reads and sets
                    // map traffic, fleet features and scheme.
                    mNavigationManager = NavigationManager.getInstance();
                    mNavigationManager.setMap(map);
                    applyOptions();
                    mNavigationManager.setDistanceUnit(NavigationManager.UnitSystem.IMPERIAL_US);
                    mNavigationManager
                            .setNaturalGuidanceMode(EnumSet.allOf(NavigationManager.NaturalGuidanceMode.class));

                    //adapt speed warnings
                    mNavigationManager.setSpeedWarningOptions(100, 100, 100);

                    //initialize gesture listener
                    mapFragment.getMapGesture()
                            .addOnGestureListener(mMapGestureListener, 1, false);

                    //initialize map render listener
                    mapFragment.addOnMapRenderListener(new OnMapRenderListener.OnMapRenderListenerAdapter() {
                        // While navigating, the transform center is recomputed for the new size
                        // and pushed down by a quarter of its height. For a 1080 by 1920 map the
                        // center (540, 960) becomes (540, 1200), which keeps the vehicle low on
                        // screen.
                        @Override
                        public void onSizeChanged(int i, int i1) {
                            super.onSizeChanged(i, i1);
                            Log.d(LOG_TAG, "onSizeChanged(): " + i + ", " + i1);
                            if (mApp.isNavigating() && map != null) {
                                Log.d(LOG_TAG, "Map Width, height: " + map.getWidth() + ", " + map.getHeight());
                                mTransformCenter = new PointF(i / 2, i1 / 2);
                                Log.d(LOG_TAG, "Map transform center: " + mTransformCenter.x + "," + mTransformCenter.y);
                                map.setTransformCenter(
                                        new PointF(mTransformCenter.x,
                                                mTransformCenter.y + mTransformCenter.y / 4));
                            }
                        }
                    });

                    // The compass follows the map heading only when a transform ends, so it
                    // updates once per pan or rotate rather than continuously.
                    map.addTransformListener(new Map.OnTransformListener() {
                        @Override
                        public void onMapTransformStart() {

                        }

                        @Override
                        public void onMapTransformEnd(MapState mapState) {
                            mBinding.compass.setHeading(mapState.getOrientation());
                        }
                    });

                    //setup speech
                    initializeAudio();

                    // Check for Map updates
                    checkForMapUpdates();

                    Log.d(LOG_TAG, "isNavRunning: " + mApp.isNavigating());
                    // With a destination, the truck, route options and traffic rerouting are
                    // resolved from the stop first and from the load second. Route calculation
                    // waits until the route options dialog returns.
                    if (mBundle != null) {
                        mDestination = mBundle.getParcelable(ARG_DESTINATION);
                        if (mDestination != null) {
                            Log.d(LOG_TAG, "Found destination in intent, pass to calculate route.");

                            //if the stop has a truck, use it, otherwise use the truck of the load
                            if (mDestination.getTruck() != null) {
                                // Truck dimensions on the stop win over the load's truck. When
                                // neither has one, the truck in mNavigationOptions is left as it
                                // is.
                                logRemote("Truck properties set from stop: " + mGson.toJson(mDestination.getTruck()));
                                mNavigationOptions.truck = mDestination.getTruck();
                            } else {
                                if (mLoadId != null) {
                                    Load load = mLoadManager.getLoad(mLoadId);
                                    if (load != null && load.getTruck() != null) {
                                        logRemote("Truck properties set from load: " + mGson.toJson(load.getTruck()));
                                        mNavigationOptions.truck = load.getTruck();
                                    }
                                }
                            }
                            if (mLoadId != null) {
                                mLoad = mLoadManager.getLoad(mLoadId);
                            }
                            //if the stop has routeOptions, use them.  Otherwise, check if the stop is from a load and use the
                            //route options from there
                            if (mDestination.getRouteOptions() != null) {
                                // Route options follow the same order, stop first then load. The
                                // load branch fetches the load again by id and calls
                                // getRouteOptions on it without a null check.
                                logRemote("Route options set from stop: " + mGson.toJson(mDestination.getRouteOptions()));
                                mNavigationOptions.routeOptions = mDestination.getRouteOptions();
                            } else if (mLoad != null) {
                                Load load = mLoadManager.getLoad(mLoadId);
                                if (load.getRouteOptions() != null) {
                                    logRemote("Route options set from load: " + mGson.toJson(load.getRouteOptions()));
                                    mNavigationOptions.routeOptions = load.getRouteOptions();
                                }
                            }
                            // With no fix yet, a persistent GPS search snackbar is shown instead;
                            // the position handler hides it and opens the options on the first
                            // valid fix.
                            if (firstPositionSet) {
                                showRouteOptions();
                            } else {
                                Log.d(LOG_TAG, "First position not set, show snackbar...");
                                showSnackbar(getString(R.string.gps_search), 0);
                            }

                            //determine if traffic rerouting should be used
                            boolean shouldUseTrafficRerouting = false;
                            // Traffic rerouting is off unless the stop's truck, or the load's
                            // truck when the stop has none, sets trafficRerouting to true. A null
                            // value counts as false.
                            if (mDestination != null && mDestination.getTruck() != null) {
                                shouldUseTrafficRerouting =
                                        mDestination.getTruck().trafficRerouting == null ? false
                                                : mDestination.getTruck().trafficRerouting.booleanValue();
                            } else {
                                if (mLoad != null &&
                                        mLoad.getTruck() != null &&
                                        mLoad.getTruck().trafficRerouting != null) {

                                    shouldUseTrafficRerouting = mLoad.getTruck().trafficRerouting;
                                }
                            }
                            // MANUAL mode with a 12000 ms route request interval lets
                            // traffic-based alternatives reach mTrafficRerouteListener, where they
                            // are analysed before being offered to the driver.
                            if (shouldUseTrafficRerouting) {
                                Log.d(LOG_TAG, "Use traffic rerouting!!!");
                                mNavigationManager.setTrafficAvoidanceMode(
                                        NavigationManager.TrafficAvoidanceMode.MANUAL);
                                NavigationManager.Error err =
                                        mNavigationManager.setRouteRequestInterval(12000);
                                Log.e(LOG_TAG, err.toString());
                            } else {
                                Log.d(LOG_TAG, "Disable traffic rerouting!!!");
                                mNavigationManager.setTrafficAvoidanceMode(
                                        NavigationManager.TrafficAvoidanceMode.DISABLE);
                            }
                        } else {
                            // Without a destination there is nothing to route. The app is marked
                            // as not navigating, guidance is stopped, and the dashboard is opened;
                            // this activity is not finished here.
                            Log.d(LOG_TAG, "No destination found...");
                            mApp.setIsNavigating(false);
                            stopGuidance();
                            Intent i = new Intent(NavigationActivity.this, DashboardActivity.class);
                            startActivity(i);
                        }
                    } else {
                        Log.d(LOG_TAG, "No destination found...");
                        mApp.setIsNavigating(false);
                        stopGuidance();
                        Intent i = new Intent(NavigationActivity.this, DashboardActivity.class);
                        startActivity(i);
                    }
                } else {
                    logRemote("ERROR: Cannot initialize Map Fragment " + e.name());
                    SimpleAlert.getBuilder(NavigationActivity.this, "Oops",
                            "Unable to start maps due to the following error: " + e.name())
                            .setPositiveButton("Ok", (dialog1, which) -> {
                                finish();
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });

        //UI events
        mBinding.startNavigation.setOnClickListener(view -> {
            //show dialog on first launch
            if (!mPreferences.getBoolean(ARGREEMENT_KEY, false)) {
                // Until the agreement flag is true in preferences, every tap shows the legal
                // dialog first, and guidance starts only from didAgree.
                LegalDialog agreement = new LegalDialog(NavigationActivity.this);
                agreement.setCallback(new LegalDialog.Callback() {
                    @Override
                    public void didAgree() {
                        Analytics.logEvent(Analytics.NavigationEvent.START_NAVIGATION);
                        startGuidance();
                    }

                    @Override
                    public void didNotAgree() {
                        // Declining is shown with the same dialog a disconnected route would get,
                        // pointed at the end marker, so that dialog's retry, cancel and
                        // route-anyway choices apply.
                        showRouteErrorDialog(null, RoutingError.GRAPH_DISCONNECTED, mEndMarker.getCoordinate());
                    }
                });
                agreement.show();
                return;
            }
            Analytics.logEvent(Analytics.NavigationEvent.START_NAVIGATION);
            startGuidance();
        });

        // Pressing Done on the keyboard behaves like tapping the destination submit button.
        mBinding.destinationInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBinding.destinationSubmit.performClick();
                return true;
            }
            return false;
        });

        // Outside guidance the compass resets the map to north-up and recenters on the last known
        // position; during guidance taps are ignored.
        mBinding.compass.setOnClickListener(view -> {
            if (!mApp.isNavigating()) {
                map.setOrientation(0f);
                GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
                if (position != null) {
                    map.setCenter(position.getCoordinate(), Map.Animation.LINEAR);
                }
                Analytics.logEvent(Analytics.NavigationEvent.COMPASS_CENTER);
            }
        });

        mBinding.optionsContainer.setOnClickListener(view -> {
            showRouteOptions();
            Analytics.logEvent(Analytics.NavigationEvent.OPEN_ROUTE_OPTIONS);
        });

        // Unmuting replays the last voice command so the driver hears the current instruction
        // again; the icon is updated to show the new state.
        mBinding.speaker.setOnClickListener(view -> {
            ImageView speaker = (ImageView) view;
            if(mAudioHandler.isMuted()) {
                mAudioHandler.unmute();
                speaker.setImageResource(R.drawable.ic_volume_up);
                mNavigationManager.repeatVoiceCommand();
                Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_UNMUTE);
            } else {
                mAudioHandler.mute();
                speaker.setImageResource(R.drawable.ic_volume_off);
                Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_MUTE);
            }
        });

        mBinding.poiInfoCancel.setOnClickListener(view -> {
            mBinding.poiInfo.setVisibility(View.GONE);
        });

        // Message codes: 0 and 1 show search-failure toasts, 2 shows the route progress bar
        // (calculateRoute sends it), and 3 hides it. The handler is also used for delayed reroutes
        // and zooms.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Failed to find an address
                if ((msg.what) == 0) {
                    Toast.makeText(NavigationActivity.this, "No results found.", Toast.LENGTH_LONG).show();
                } else if ((msg.what) == 1) {
                    Toast.makeText(NavigationActivity.this, "Geocode failure.", Toast.LENGTH_LONG).show();
                } else if ((msg.what) == 2) {
                    mBinding.routeProgress.setVisibility(View.VISIBLE);
                } else if ((msg.what) == 3) {
                    mBinding.routeProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    private void onTrafficRerouteClicked(View v) {
        mTrafficRerouteListener.onTrafficRerouted(mRouteEvaluator.getRouteResults().get(0));
    }

    /**
     * Only the app-locked flag is handled here; the new intent does not replace the one whose
     * bundle was read in onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d(LOG_TAG, "onNewIntent()");
        if (intent.hasExtra(ARG_APP_LOCKED)) {
            Toast.makeText(this, getString(R.string.app_locked_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "onPause(): " + mApp.isNavigating());
        // While guidance runs, the activity stays registered on the EventBus even when paused, so
        // stop-navigation and analysis events still arrive in the background.
        if (!mEventBus.isRegistered(this) && mNavigationManager != null) {
            if (mApp.isNavigating()) {
                mEventBus.register(this);
            }
        }
        // Positioning is stopped only outside guidance so a paused activity keeps tracking during
        // navigation; onResume restarts it under the same condition.
        try {
            if (!mApp.isNavigating()) {
                PositioningManager.getInstance().stop();
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "Exception: " + e.getMessage());
        }

        mHOSUpdater.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");
        if (!mEventBus.isRegistered(this)) {
            mEventBus.register(this);
        }

        if (!mApp.isNavigating() && map != null) {
            PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
        }
        // The route preference loader restarts on each resume, so the avoid and ignore lists are
        // rebuilt from storage every time the screen returns.
        getSupportLoaderManager().restartLoader(Application.ROUTE_PREFERENCE_LOADER_ID, null, this);

        mHOSUpdater.start();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(LOG_TAG, "onConfigurationChanged()");
    }

    @Override
    public void onBackPressed() {
        // Before the map engine is ready, back behaves normally.
        if (mNavigationManager == null) {
            super.onBackPressed();
        } else {
            // During guidance back asks for confirmation. Outside guidance, with the overview
            // showing and no load, it only clears the route and keeps the activity open.
            if (mApp.isNavigating()) {
                showExitDialog();
            } else {
                if(mBinding.navigationContainer.getVisibility() == View.VISIBLE && mLoadId == null) {
                    clearRoute();
                } else {
                    firstPositionSet = false;
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");

        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }

        // Undoes the EventBus registration made in onResume or onPause.
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }

        // Positioning and the map loader listener are released only if the map was created, since
        // init registers them only after engine success.
        if (map != null) {
            Log.d(LOG_TAG, "Setting traffic to off...");
            map.setTrafficInfoVisible(false);
            MapLoader.getInstance().removeListener(mapLoaderListener);
            PositioningManager.getInstance().stop();
            PositioningManager.getInstance().removeListener(mapPositionHandler);
        }
        NavigationNotification.cancel(this);
        super.onDestroy();
    }

    /**
     * Guidance stopped from elsewhere, for example a notification or service, goes through the
     * same stopGuidance path as the exit dialog.
     */
    public void onEvent(StopNavigationEvent event) {
        Log.d(LOG_TAG, "StopNavigationEvent received.");
        stopGuidance();
    }

    @Override
    public void onEvent(InMotionEvent event) {
        // The motion state is always stored because showExitDialog reads it; the lock dialog is
        // shown only when not navigating.
        mInMotionState = event.getState();
        if (!mApp.isNavigating()) {
            try {
                handleLockDialog(event);
            } catch (Exception e) {
                Log.d(LOG_TAG, "Error in handleLockDialog(): " + e.getMessage());
            }
        }
    }

    public void onEvent(NavigationRouteAnalysisFinishedEvent event) {
        Log.d(LOG_TAG, "NavigationRouteAnalysisFinishedEvent()");

        // The first matching flag picks the follow-up: a rerouted route during guidance, a
        // traffic-suggested route, or else the initial route for the overview.
        if (mIsRerouting) {
            handleRerouteUpdates();
        } else if (isTrafficReroute) {
            handleTrafficRerouteUpdates();
        } else {
            handlePostRouteUpdates();
        }

        // When the evaluator needs no retry, each analysis result's route id is appended to the
        // destination stop, the load is saved and the result is sent to the route log. saveLoad
        // runs on every pass of the loop.
        if (!mRouteEvaluator.shouldRetry()) {
            Iterator<Integer> iterator = mRouteEvaluator.getAnalysisResults().keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                RouteAnalysisResult result = mRouteEvaluator.getAnalysisResults().get(key);
                if (result != null) {
                    addRouteToStop(result.routeId);
                }
                saveLoad();
                mRouteLogManager.sendLogSync(
                        mRouteEvaluator.getAnalysisResults().get(key));
            }
        }

    }

    //get notified of positionChanged
    private PositioningManager.OnPositionChangedListener mapPositionHandler =
            new PositioningManager.OnPositionChangedListener() {
                // Runs on each position update from the positioning manager, both before and
                // during guidance.
                @Override
                public void onPositionUpdated(PositioningManager.LocationMethod method, GeoPosition position,
                                              boolean isMapMatched) {
                    // Invalid fixes are dropped, so none of the first-fix logic runs on them.
                    if (!position.isValid()) {
                        return;
                    }

                    // With a destination, the first valid fix hides the GPS search snackbar and
                    // opens the route options that init deferred. It then sets firstPositionSet,
                    // so the centering block below is skipped.
                    if (mDestination != null) {
                        if (!firstPositionSet) {
                            hideSnackbar();
                            showRouteOptions();
                        }
                        firstPositionSet = true;
                    }

                    // Without a destination, the first fix centers the map at zoom 15 and is
                    // remembered as mDefaultLocation.
                    if (!firstPositionSet) {
                        mDefaultLocation = position.getCoordinate();
                        map.setCenter(mDefaultLocation, Map.Animation.BOW);
                        map.setZoomLevel(15);
                        firstPositionSet = true;
                    }

                    GeoCoordinate newLocation = position.getCoordinate();
                    // Day or night is recalculated on every valid fix; checkMapMode reapplies
                    // options only when the state changes in AUTO mode.
                    if (newLocation != null && newLocation.isValid()) {
                        checkMapMode(newLocation);
                    }
                    // ETA, maneuver distance and weigh-station alerts update only while the
                    // NavigationManager is running.
                    if (mNavigationManager.getRunningState() == NavigationManager.NavigationState.RUNNING) {
                        updateEta(mNavigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL));
                        checkForPoisToAlert(newLocation);
                    }

                    // During a reroute the NavigationManager has been stopped, so the map is moved
                    // to the fix and turned to its heading by hand until the new route starts.
                    if (mIsRerouting) {
                        map.setCenter(newLocation, Map.Animation.NONE);
                        map.setOrientation((float) position.getHeading());
                        mBinding.compass.setHeading(map.getOrientation());
                    }
                }

                // Fix status changes are only logged.
                @Override
                public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod,
                                                 PositioningManager.LocationStatus locationStatus) {
                    logRemote("Position fix changed : " + locationStatus.name() + " / " + locationMethod.name());
                }
            };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Map initialization
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private MapLoader.Listener mapLoaderListener;

    /**
     * If the voice skin is installed it is used at once and checked for newer versions; otherwise
     * the catalog and the skin are downloaded first. The audio handler is created in both cases.
     */
    private void initializeAudio() {
        if (VoiceCatalog.getInstance().getLocalVoiceSkin(EN_US_ID) == null) {
            downloadCatalogAndSkin();
        } else {
            Log.d(LOG_TAG, "Found voice skin, using...");
            // If a voice skin is found use it
            NavigationManager.getInstance().getVoiceGuidanceOptions().
                    setVoiceSkin(VoiceCatalog.getInstance().getLocalVoiceSkin(EN_US_ID));

            updateInstalledVoices();
        }

        // Wraps the NavigationManager's audio player. The mute button, speak and the audio focus
        // listener depend on this object, so it must exist before guidance starts.
        mAudioHandler = new NavigationAudioHandler(mNavigationManager.getAudioPlayer());
    }

    /**
     * The dialog is created up front so both the update-check callback and the completion callback
     * can reach it.
     */
    private void checkForMapUpdates() {
        final ColoredProgressDialog dialog = new ColoredProgressDialog(this);
        mapLoaderListener = new MapLoader.Listener() {
            @Override
            public void onCheckForUpdateComplete(final boolean updateAvailable, final String currentVersion,
                                                 final String newVersion, MapLoader.ResultCode resultCode) {
                Log.d(LOG_TAG, "Map update available: " + updateAvailable + ", current version: " + currentVersion);
                // The stored map version always tracks the installed one, and RouteEvaluator is
                // built from it.
                String version = Prefs.getMapVersion(NavigationActivity.this);
                //always update the version if needed
                if (version == null || !version.equals(currentVersion)) {
                    Prefs.setMapVersion(NavigationActivity.this, currentVersion);
                }
                // The progress dialog appears after 500 ms and the update starts at once. The
                // stored version is set to the new one as soon as the update is requested, not
                // when it completes.
                if (updateAvailable) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                dialog.setCancelable(false);
                                dialog.setMessage("Map data updating, please wait ...");
                                dialog.show();
                            }catch( Exception e){
                                Log.i(LOG_TAG, "Error showing map loading dialog: " + e.getMessage());
                            }
                        }
                    }, 500);

                    MapLoader.getInstance().performMapDataUpdate();
                    Prefs.setMapVersion(NavigationActivity.this, newVersion);
                } else {
                    // With no update the listener is removed straight away; after an update it is
                    // removed in onPerformMapDataUpdateComplete.
                    MapLoader.getInstance().removeListener(mapLoaderListener);
                }
            }

            @Override
            public void onGetMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

            }

            @Override
            public void onInstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

            }

            // Closes the progress dialog and removes the listener whatever the result code.
            @Override
            public void onPerformMapDataUpdateComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
                Log.d(LOG_TAG, "onPerformMapUpdateComplete(): " + resultCode);
                if (dialog != null) {
                    dialog.cancel();
                }
                MapLoader.getInstance().removeListener(mapLoaderListener);
            }

            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onUninstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

            }

            @Override
            public void onInstallationSize(long diskSize, long netSize) {
                Log.i(LOG_TAG, "Map Uploader installation size: " + diskSize + ", " + netSize);
            }
        };
        MapLoader mapLoader = MapLoader.getInstance();
        mapLoader.addListener(mapLoaderListener);
        mapLoader.checkForMapDataUpdate();
    }

    /**
     * Remote config holds a comma-separated model list, and Build.MODEL must match one entry
     * exactly. For "ModelA,ModelB" the entries are "ModelA" and "ModelB"; with "ModelA, ModelB"
     * the second entry keeps its leading space and does not match.
     */
    private boolean shouldUseLowFrameRate() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String lowFpsModels = firebaseRemoteConfig.getString("low_frame_rate_models");
        Log.d(LOG_TAG, "Low Frame rate models: " + lowFpsModels);
        List<String> modelList = lowFpsModels != null ?
                Arrays.asList(lowFpsModels.split(",")) :
                new ArrayList<>();
        String currentModel = Build.MODEL;
        Log.d(LOG_TAG, "Current model: " + currentModel);
        if (modelList.contains(currentModel)) {
            return true;
        }
        return false;
    }

    /**
     * Remote config value for the map disk cache size. Anything Integer.parseInt rejects, such as
     * "abc", falls back to 256.
     */
    private int getDiskCacheSize() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String cacheSizeStr = firebaseRemoteConfig.getString("map_disk_cache_size");
        Log.d(LOG_TAG, "Disk cache size: " + cacheSizeStr);
        int cacheSize = 256;
        try {
            cacheSize = Integer.parseInt(cacheSizeStr);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Failed parsing disk cache: " + e.getMessage());
        }
        return cacheSize;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Map Options
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void applyOptions() {
        //toggle traffic
        if (mNavigationOptions.showTraffic) {
            // Traffic is switched only when the current visibility differs from the option.
            if (!map.isTrafficInfoVisible()) {
                map.setTrafficInfoVisible(true);
            }
        } else {
            if (map.isTrafficInfoVisible()) {
                map.setTrafficInfoVisible(false);
            }
        }
        //toggle restrictions
        if (mNavigationOptions.showTruckRestrictions) {
            map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS));
        } else {
            map.setFleetFeaturesVisible(EnumSet.noneOf(Map.FleetFeature.class));
        }
        //set map scheme
        boolean isNavRunning = mApp.isNavigating();
        NavigationOptions.MapMode mapMode = mNavigationOptions.mapMode;
        if (mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
            if (mTwilightCalculator.mState == TwilightCalculator.DAY) {
                mapMode = NavigationOptions.MapMode.DAY;
            } else {
                mapMode = NavigationOptions.MapMode.NIGHT;
            }
        }

        applyTheme(mapMode);

        // The scheme also depends on whether guidance is running, so applyOptions is called again
        // after navigation starts and after it stops.
        String scheme = mNavigationOptions.getMapScheme(isNavRunning, mapMode);
        map.setMapScheme(scheme);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // NavigationView
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void showRouteOverview() {
        // Overview layout: the route panel and start button are shown, and the maneuver banner and
        // bottom guidance bar are hidden. Lane views and the speaker icon are reset from any
        // earlier guidance.
        mBinding.navigationContainer.setVisibility(View.VISIBLE);
        mBinding.destinationContainer.setVisibility(View.GONE);
        mBinding.maneuverContainer.setVisibility(View.GONE);
        mBinding.navigationBottomContainer.setVisibility(View.GONE);
        mBinding.startNavigationContainer.setVisibility(View.VISIBLE);
        mBinding.speedInfoContainer.setBackgroundResource(R.color.nav_green);
        //remove lane information
        mBinding.laneInfo.removeAllViews();
        mBinding.speaker.setImageResource(R.drawable.ic_volume_up);

        if (currentRoute != null) {
            showRouteSummary(currentRoute.getRoute());
        }

        // Violations take priority over the restriction summary, and the restriction text depends
        // on whether any restriction option is set.
        if (mHasViolations) {
            mBinding.restrictionsText.setText(getString(R.string.options_violated));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_warning);
        } else if (mNavigationOptions.hasRestrictions()) {
            mBinding.restrictionsText.setText(getString(R.string.restrictions_text));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_restrictions);
        } else {
            mBinding.restrictionsText.setText(getString(R.string.no_restrictions_text));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_restrictions);
        }
    }

    /**
     * Guidance layout, the reverse of showRouteOverview.
     */
    private void showNavigation() {
        mBinding.navigationContainer.setVisibility(View.GONE);
        mBinding.destinationContainer.setVisibility(View.GONE);
        mBinding.maneuverContainer.setVisibility(View.VISIBLE);
        mBinding.navigationBottomContainer.setVisibility(View.VISIBLE);
        mBinding.startNavigationContainer.setVisibility(View.GONE);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // HERE
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void updateInstalledVoices() {
        // Each installed skin is compared with each catalog package by id, and a version
        // difference starts a new download.
        Log.d(LOG_TAG, "checkForVoice updates");
        VoiceCatalog.getInstance().downloadCatalog(new VoiceCatalog.OnDownloadDoneListener() {
            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if (error != VoiceCatalog.Error.NONE) {
                    Log.d(LOG_TAG, "Failed to download catalog");
                } else {
                    boolean updatesFound = false;
                    List<VoicePackage> vpList = VoiceCatalog.getInstance().getCatalogList();
                    List<VoiceSkin> installedVPs = VoiceCatalog.getInstance().getLocalVoiceSkins();
                    for (VoiceSkin skin : installedVPs) {
                        for (VoicePackage vp : vpList) {
                            if (skin.getId() == vp.getId()) {
                                if (!skin.getVersion().equals(vp.getVersion())) {
                                    Log.d(LOG_TAG, "New version of voice skin detected....downloading");
                                    downloadVoice(skin.getId());
                                    updatesFound = true;
                                }
                            }
                        }
                    }
                    if (!updatesFound) {
                        Log.d(LOG_TAG, "No updates for voice skin found");
                    }
                }
            }
        });
    }

    /**
     * The loop only logs the first English TTS package found; the download that follows always
     * uses EN_US_ID, whatever the catalog holds.
     */
    private void downloadCatalogAndSkin() {
        VoiceCatalog.getInstance().downloadCatalog(new VoiceCatalog.OnDownloadDoneListener() {
            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if (error == VoiceCatalog.Error.NONE) {
                    List<VoicePackage> vpList = VoiceCatalog.getInstance().getCatalogList();
                    if (vpList != null) {
                        Log.d(LOG_TAG, "Voice packages: " + vpList.size());
                    } else {
                        logRemote("Voice packages is null.");
                    }

                    if (vpList != null) {
                        for (VoicePackage vp : vpList) {
                            if (vp.getMarcCode().compareToIgnoreCase("eng") == 0) {
                                if (vp.isTts()) {
                                    long vp_id = vp.getId();
                                    Log.d(LOG_TAG, "Found voice package with id: " + vp_id);
                                    break;
                                }
                            }
                        }
                    }
                    // The download is requested even when the catalog list is null.
                    downloadVoice(EN_US_ID);

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Failed to download voice catalog",
                            Toast.LENGTH_LONG)
                            .show();
                    logRemote("Failed to download voice catalog: " + error.name());
                }
            }
        });
    }

    /**
     * Installs the downloaded skin at once, so guidance can use it without a restart.
     */
    private void downloadVoice(final long id) {
        Log.d(LOG_TAG, "downloadVoice(): " + id);
        VoiceCatalog.getInstance().setOnProgressEventListener(new VoiceCatalog.OnProgressListener() {
            @Override
            public void onProgress(int i) {
                Log.d(LOG_TAG, "Voice download progress: " + i);
            }
        });
        // The boolean only says whether the download request was accepted; failures after that
        // arrive in the listener.
        boolean initiatedDownload = VoiceCatalog.getInstance().downloadVoice(id,
                new VoiceCatalog.OnDownloadDoneListener() {
                    @Override
                    public void onDownloadDone(VoiceCatalog.Error error) {
                        if (error != VoiceCatalog.Error.NONE) {
                            logRemote("Failed downloading voice skin: " + error.name());
                        } else {
                            Log.d(LOG_TAG, "Voice skin downloaded and activated.");
                            // Use voice skin immediately after downloaded
                            NavigationManager.getInstance().getVoiceGuidanceOptions()
                                    .setVoiceSkin(VoiceCatalog.getInstance().getLocalVoiceSkin(id));
                        }
                    }
                });

        Log.d(LOG_TAG, "Download status: " + initiatedDownload);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Route Calculation
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void clearRoute() {
        // Returns to a no-route state: firstPositionSet is cleared so the next fix recenters, and
        // the route, markers, POI and maneuver layers and weigh-station alerts are removed.
        firstPositionSet = false;
        mDefaultLocation = null;
        mHasViolations = false;
        if (currentRoute != null) {
            map.removeMapObject(currentRoute);
            currentRoute = null;
        }
        mStartMarker = null;
        mEndMarker = null;
        if (mPoiContainer != null) {
            mPoiContainer.removeAllMapObjects();
            map.removeMapObject(mPoiContainer);
            mPoiContainer = null;
        }

        if (mMapContainer != null) {
            map.removeMapObject(mMapContainer);
            mMapContainer = null;
        }

        if (mDangerousManeuverContainer != null) {
            mDangerousManeuverContainer.removeAllMapObjects();
            map.removeMapObject(mDangerousManeuverContainer);
            mDangerousManeuverContainer = null;
        }
        mPoisToAlert.clear();
        Analytics.logEvent(Analytics.NavigationEvent.ROUTE_CLEARED);
    }

    /**
     * Builds and sends a route request to the destination. The result goes through a new
     * RouteEvaluator, and the analysis-finished handler takes over from there.
     */
    private void calculateRoute(final Stop destination) {
        // Guidance that is already running is stopped before replanning, so the NavigationManager
        // never follows a route that is about to be replaced.
        if (mNavigationManager.getRunningState() == NavigationManager.NavigationState.RUNNING) {
            Log.d(LOG_TAG, "Stop running guidance...");
            mNavigationManager.stop();
            mAudioHandler.stop();
        }

        // A new evaluator each time keeps slot 0 for this result only; the map version is passed
        // so analysis knows which map data produced the route.
        mRouteEvaluator = new RouteEvaluator(this,
                Prefs.getMapVersion(this));
        mRouteEvaluator.setIsNavigation(true);
        mDangerousManeuvers = new ArrayList<>();
        // The start button stays disabled until handlePostRouteUpdates runs, which stops guidance
        // from starting on a route that is still being calculated.
        mBinding.startNavigation.setEnabled(false);
        mDestination = destination;
        mHandler.sendEmptyMessage(2);
        mHasViolations = false;
        final CoreRouter router = new CoreRouter();
        router.setConnectivity(CoreRouter.Connectivity.ONLINE);
        final RoutePlan rp = new RoutePlan();

        // Options come from mNavigationOptions; FAST speed profile and departure now are applied
        // on top.
        RouteOptions options = mNavigationOptions.extractRouteOptions();
        options.setSpeedProfile(RouteOptions.SpeedProfile.FAST);
        options.setTime(new Date(), RouteOptions.TimeType.DEPARTURE);
        // Difficult truck turns are forbidden only when the stop says to avoid them in initial
        // routing; null counts as allowed.
        if (mDestination.getAvoidDifficultManeuversInInitialRouting() != null &&
                mDestination.getAvoidDifficultManeuversInInitialRouting()) {
            options.setTruckDifficultTurnsAllowed(false);
        } else {
            options.setTruckDifficultTurnsAllowed(true);
        }
        Log.d(LOG_TAG, "Setting difficult turns flag: " + options.isTruckDifficultTurnsAllowed());
        rp.setRouteOptions(options);
        GeoCoordinate _pos;

        // A supplied origin is used only in simulation mode. Real guidance always starts from the
        // current position.
        if (mBundle != null && mNavigationOptions.useSimulation) {
            //check for an origin passed from the Plan screen
            mOrigin = mBundle.getParcelable(ARG_ORIGIN);
            if (mOrigin != null) {
                GeoCoordinate gc = NavigationUtil.getGeoCoordinate(mOrigin);
                _pos = new GeoCoordinate(gc);
            } else {
                //otherwise use our current location
                mOrigin = null;
                // Origin fallbacks, in order: the last known coordinate if valid, then
                // mDefaultLocation, then the map center. getLastKnownPosition itself is used
                // without a null check.
                GeoCoordinate gc = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
                if (gc != null && gc.isValid()) {
                    gc = new GeoCoordinate(gc.getLatitude(), gc.getLongitude());
                } else {
                    gc = mDefaultLocation;
                }
                if (gc == null) {
                    gc = map.getCenter();
                }

                _pos = gc;
            }
        } else {
            mOrigin = null;
            GeoCoordinate gc = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
            if (gc != null && gc.isValid()) {
                gc = new GeoCoordinate(gc.getLatitude(), gc.getLongitude());
            } else {
                gc = mDefaultLocation;
            }
            if (gc == null) {
                gc = map.getCenter();
            }

            _pos = gc;
        }
        final GeoCoordinate startLocation = _pos;
        // Waypoint order is the start, each intermediate stop as a STOP_WAYPOINT, then the
        // destination. With two stops the plan has four waypoints, and startGuidance later reads
        // waypoints 0 and 1.
        rp.addWaypoint(new RouteWaypoint(startLocation));
        if (mBundle != null) {
            List<Stop> stopList = mBundle.getParcelableArrayList(ARG_STOP_LIST);
            if (stopList != null) {
                for (Stop stop : stopList) {

                    RouteWaypoint rw = new RouteWaypoint(NavigationUtil.getGeoCoordinate(stop));
                    rw.setWaypointType(RouteWaypoint.Type.STOP_WAYPOINT);
                    rp.addWaypoint(rw);
                }
            }
        }
        rp.addWaypoint(new RouteWaypoint(NavigationUtil.getGeoCoordinate(destination)));

        // Traffic is weighed in OPTIMAL mode, and every banned polygon of each avoided maneuver is
        // added as a banned area, so stored avoid decisions shape the route.
        DynamicPenalty dynamicPenalty = new DynamicPenalty();
        dynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);

        //apply the avoid polygons
        if (mAvoidManeuvers != null) {
            Log.d(LOG_TAG, "Avoids: " + mAvoidManeuvers.size());
            for (DifficultManeuver maneuver : mAvoidManeuvers) {
                if (maneuver.getBannedPolygons() != null) {
                    for (BannedPolygon bp : maneuver.getBannedPolygons()) {
                        Log.d(LOG_TAG, "Adding banned polygon: " + maneuver.getId());
                        dynamicPenalty.addBannedArea(
                                RouteUtil.Companion.convertPolygon(bp));
                    }
                }
            }
        }

        router.setDynamicPenalty(dynamicPenalty);
        // Created outside the callback so both the result and the route plan can be attached to it
        // when the router answers.
        final RouteAnalysisResult rar = new RouteAnalysisResult();
        router.calculateRoute(rp,
                new CoreRouter.Listener() {

                    // Define a callback function to handle calculated route and/or errors:
                    public void onCalculateRouteFinished(List<RouteResult> routeResults, RoutingError error) {
                        // The first INSUFFICIENT_MAP_DATA error schedules one retry 2000 ms later;
                        // after that the error goes into analysis like any other.
                        if (!isInsufficient && error == RoutingError.INSUFFICIENT_MAP_DATA) {
                            Log.d(LOG_TAG, "Insufficient map data, retrying...");
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                isInsufficient = true;
                                calculateRoute(destination);
                            }, 2000);
                            return;
                        }
                        // Only the drawn route is removed here; currentRoute is replaced later in
                        // addRouteToMap.
                        if (currentRoute != null) {
                            map.removeMapObject(currentRoute);
                        }
                        mRouteEvaluator.setStartLocation(startLocation);

                        RouteResult rr = null;
                        if (routeResults != null && routeResults.size() > 0) {
                            rr = routeResults.get(0);
                        } else {
                            logRemote("Route list is null");
                        }
                        // A null or empty result list still records the error with a null
                        // RouteResult, so handlePostRouteUpdates can report it.
                        rar.setResults(error, rr);
                        rar.load = mLoad;
                        rar.stopNumber = mDestination.getStopNumber();
                        rar.isReroute = false;
                        rar.isTrafficRerouteIgnored = false;
                        rar.routePlan = rp;
                        rar.avoidedManeuvers = mAvoidManeuvers;
                        rar.ignoredManeuvers = mIgnoreManeuvers;
                        // Slot 0 is what every analysis handler reads back. The analysis script is
                        // fetched only when a load is present, and a null script is passed on
                        // otherwise.
                        mRouteEvaluator.addResults(0, rar);
                        String routeAnalysisScript = null;
                        if (mLoad != null) {
                            routeAnalysisScript = mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl());
                        }
                        mRouteEvaluator.beginAnalysis(routeAnalysisScript);
                    }

                    @Override
                    public void onProgress(int i) {
                        // Display a message indicating calculation progress
                    }
                });
    }

    /**
     * Handles the initial route once analysis finishes: progress is hidden, the start button is
     * enabled again, and the route is either drawn or reported.
     */
    private void handlePostRouteUpdates() {
        mBinding.routeProgress.setVisibility(View.GONE);
        mBinding.startNavigation.setEnabled(true);
        RoutingError error = mRouteEvaluator.getRouteErrors().get(0);
        RouteResult rr = mRouteEvaluator.getRouteResults().get(0);
        GeoCoordinate origin = mRouteEvaluator.getStartLocation();

        // A route that analysis does not allow is reported as GRAPH_DISCONNECTED with no result,
        // even when routing itself succeeded.
        if (!mRouteEvaluator.isAllowed()) {
            showRouteErrorDialog(null, RoutingError.GRAPH_DISCONNECTED, origin);
            return;
        }

        if (error != RoutingError.NONE) {
            showRouteErrorDialog(rr, error, origin);
        } else {
            //add route overview
            addRouteToMap(rr.getRoute(), origin);

            // Records the options used for the overview so they can be seen next to the later
            // navigation and arrival records.
            mConversationManager.saveRouteActivity("route_overview", mNavigationOptions.toString());
        }
    }

    /**
     * Replans from the truck's current position straight to the destination, without intermediate
     * stops, using the rerouting version of the difficult-turn flag.
     */
    private void reroute() {
        final RoutePlan rp = new RoutePlan();
        mRouteEvaluator = new RouteEvaluator(this,
                Prefs.getMapVersion(this));
        mRouteEvaluator.setIsNavigation(true);
        mDangerousManeuvers = new ArrayList<>();
        RouteOptions options = mNavigationOptions.extractRouteOptions();
        options.setTime(new Date(), RouteOptions.TimeType.DEPARTURE);
        options.setSpeedProfile(RouteOptions.SpeedProfile.FAST);

        // The last known heading becomes the start direction so the new route leaves in the
        // direction the truck is already travelling.
        int heading = (int) PositioningManager.getInstance().getLastKnownPosition().getHeading();
        options.setStartDirection(heading);
        Log.d(LOG_TAG, "Start Direction - mapOrientation: " + map.getOrientation() + ", heading: " +
                PositioningManager.getInstance().getLastKnownPosition().getHeading());
        rp.setRouteOptions(options);
        GeoCoordinate position = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
        final GeoCoordinate location = new GeoCoordinate(position.getLatitude(), position.getLongitude());
        // Difficult turns are forbidden only when the stop asks for it during rerouting; null
        // counts as allowed.
        if (mDestination.getAvoidDifficultManeuversInRerouting() != null &&
                mDestination.getAvoidDifficultManeuversInRerouting()) {
            options.setTruckDifficultTurnsAllowed(false);
        } else {
            options.setTruckDifficultTurnsAllowed(true);
        }
        Log.d(LOG_TAG, "Setting difficult turns flag: " + options.isTruckDifficultTurnsAllowed());
        rp.addWaypoint(new RouteWaypoint(location));
        rp.addWaypoint(new RouteWaypoint(NavigationUtil.getGeoCoordinate(mDestination)));

        CoreRouter router = new CoreRouter();
        DynamicPenalty dynamicPenalty = new DynamicPenalty();
        dynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);

        // Same banned-area rule as calculateRoute, so avoided maneuvers stay avoided after a
        // reroute.
        if (mAvoidManeuvers != null) {
            for (DifficultManeuver maneuver : mAvoidManeuvers) {
                if (maneuver.getBannedPolygons() != null) {
                    for (BannedPolygon bp : maneuver.getBannedPolygons()) {
                        Log.d(LOG_TAG, "Adding banned polygon: " + maneuver.getId());
                        dynamicPenalty.addBannedArea(
                                RouteUtil.Companion.convertPolygon(bp));
                    }
                }
            }
        }

        router.setDynamicPenalty(dynamicPenalty);
        hideSnackbar();
        // Set before the request, so the analysis event goes to handleRerouteUpdates and the map
        // follows the truck until a route is accepted.
        mIsRerouting = true;
        final RouteAnalysisResult rar = new RouteAnalysisResult();
        router.calculateRoute(rp,
                new CoreRouter.Listener() {

                    // Define a callback function to handle calculated route and/or errors:
                    public void onCalculateRouteFinished(List<RouteResult> routeResults, RoutingError error) {
                        mRouteEvaluator.setStartLocation(location);
                        RouteResult rr = null;
                        if (routeResults != null && routeResults.size() > 0) {
                            rr = routeResults.get(0);
                        } else {
                            logRemote("Route list is null");
                        }
                        rar.setResults(error, rr);
                        rar.load = mLoad;
                        rar.stopNumber = mDestination.getStopNumber();
                        rar.isReroute = true;
                        rar.isTrafficRerouteIgnored = false;
                        rar.routePlan = rp;
                        rar.avoidedManeuvers = mAvoidManeuvers;
                        rar.ignoredManeuvers = mIgnoreManeuvers;
                        // Marked isReroute so analysis and the route log can tell it apart from
                        // the initial route.
                        mRouteEvaluator.addResults(0, rar);
                        // As in the initial route calculation, the route-analysis script is
                        // fetched only when a load is present.
                        String routeAnalysisScript = null;
                        if (mLoad != null) {
                            routeAnalysisScript = mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl());
                        }
                        mRouteEvaluator.beginAnalysis(routeAnalysisScript);
                    }

                    @Override
                    public void onProgress(int i) {
                        // Display a message indicating calculation progress
                    }
                });
    }

    /**
     * Applies a rerouted route after analysis. Dangerous maneuvers are announced first, then the
     * routing error decides whether to retry or to continue.
     */
    private void handleRerouteUpdates() {
        Log.d(LOG_TAG, "handleRerouteUpdates()");
        RouteResult rr = mRouteEvaluator.getRouteResults().get(0);
        RoutingError error = mRouteEvaluator.getRouteErrors().get(0);
        List<DifficultManeuver> dangerousManeuvers = mRouteEvaluator.getDangerousManeuvers();
        // The warning text is shown for 15 s and spoken, but speakAdvisement keeps identical text
        // silent if it was spoken within the last minute.
        if (dangerousManeuvers != null && dangerousManeuvers.size() > 0) {
            //announce dangerous maneuvers
            String msg = mRouteEvaluator.getTTSMessage();
            if (msg != null) {
                showSnackbar(msg, 15000);
                speakAdvisement(msg);
            }
        }

        // Disconnected graphs, network and connectivity problems and any other error retry after
        // 5000 ms and return, so mIsRerouting stays true. VIOLATES_OPTIONS announces the
        // violations and still falls through to use the route.
        if (error != null && error != RoutingError.NONE) {
            switch (error) {
                // Restrictions block the reroute: the driver is told and a retry is scheduled.
                case GRAPH_DISCONNECTED:
                case GRAPH_DISCONNECTED_CHECK_OPTIONS:
                    String msg = getString(R.string.error_reroute_restrictions);
                    showSnackbar(msg, 15000);
                    speakAdvisement(msg);

                    rerouteDelayed(5000);
                    logRemote("Reroute failed: " + error.name());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_FAILED_RESTRICTIONS);
                    return;
                // Builds a comma-separated list of translated violations; translations depend on
                // whether any avoidances are active.
                case VIOLATES_OPTIONS:
                    EnumSet<RouteResult.ViolatedOption> options = rr.getViolatedOptions();
                    StringBuilder violations = new StringBuilder();
                    boolean hasAvoidances = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
                    for (RouteResult.ViolatedOption option : options) {
                        if (violations.length() > 0) {
                            violations.append(", ");
                        }
                        violations.append(NavigationUtil.translateViolation(this, option, hasAvoidances));
                    }
                    msg = getString(R.string.error_reroute_options_violated, violations.toString());
                    showSnackbar(msg, 15000);

                    speakAdvisement(msg);

                    logRemote("Reroute violated options: " + violations.toString());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_OPTIONS_VIOLATED);
                    break;
                // Transient failures retry quietly after 5000 ms, with no snackbar or speech.
                case NETWORK_COMMUNICATION:
                case NO_CONNECTIVITY:
                case INVALID_OPERATION:
                    logRemote("Reroute failed: " + error.name());
                    rerouteDelayed(5000);
                    return;
                default:
                    showSnackbar("Warning: " + error.name(), 15000);

                    rerouteDelayed(5000);
                    logRemote("Reroute failed: " + error.name());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_FAILED);
                    return;
            }
        } else {
            Analytics.logEvent(Analytics.NavigationEvent.REROUTE_SUCCESS);
        }
        //safe to continue
        if (rr != null) {
            // Clearing the flag before startNavigation lets the next onEnded tear guidance down
            // normally. With a null result the flag stays set and no retry is scheduled from here.
            mIsRerouting = false;
            if (currentRoute != null) {
                map.removeMapObject(currentRoute);
            }
            currentRoute = new MapRoute(rr.getRoute());
            map.addMapObject(currentRoute);
            logRemote("Reroute succeeded - ");
            mNavigationManager.startNavigation(currentRoute.getRoute());

        } else {
            logRemote("Route list is null");
        }
    }

    /**
     * Decides whether to offer a traffic-suggested route. Routes with dangerous maneuvers are
     * dropped; otherwise the driver is asked to accept through the snackbar action.
     */
    private void handleTrafficRerouteUpdates() {
        Log.i(LOG_TAG, "handleTrafficRerouteUpdates()");

        RouteResult rr = mRouteEvaluator.getRouteResults().get(0);
        RoutingError error = mRouteEvaluator.getRouteErrors().get(0);
        List<DifficultManeuver> dangerousManeuvers = mRouteEvaluator.getDangerousManeuvers();
        // Dropping the offer marks the analysis result as ignored and clears the flag, so the next
        // traffic alternative can be analysed.
        if (dangerousManeuvers != null && dangerousManeuvers.size() > 0) {
            logRemote("Traffic reroute has dangerous maneuvers, ignoring...");
            RouteAnalysisResult analysisResult = mRouteEvaluator.getAnalysisResults().get(0);
            if (analysisResult != null) {
                analysisResult.isTrafficRerouteIgnored = true;
            }
            isTrafficReroute = false;
            return;
        }

        final Route newRoute = rr.getRoute();
        logRemote("Traffic reroute json: " + NavigationUtil.dumpRoute(newRoute));
        // The route summary time is updated to the traffic-inclusive duration before the driver
        // decides.
        long timeWithoutTraffic = newRoute.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
        long timeWithTraffic = newRoute.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();
        mBinding.routeSummaryTime.setText(NavigationUtil.formatDuration(timeWithTraffic));

        Log.d(LOG_TAG, "Traffic reroute: " + timeWithoutTraffic + "(without) - " +
                timeWithTraffic + "(with)");
        if (rr != null) {
            speak(getString(R.string.traffic_reroute_message));
            // Runs only if the driver taps Go. Any violations are announced, the drawn route is
            // swapped, and the manager's route is replaced with setRoute without restarting
            // guidance.
            View.OnClickListener listener = (view) -> {
                EnumSet<RouteResult.ViolatedOption> options = rr.getViolatedOptions();
                if(options != null && options.size() > 0) {
                    StringBuilder violations = new StringBuilder();
                    boolean hasAvoidances = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
                    for (RouteResult.ViolatedOption option : options) {
                        if (violations.length() > 0) {
                            violations.append(", ");
                        }
                        violations.append(NavigationUtil.translateViolation(this, option, hasAvoidances));
                    }
                    String msg = getString(R.string.error_reroute_options_violated, violations.toString());
                    showSnackbar(msg, 15000);
                    speakAdvisement(msg);

                    logRemote("Reroute violated options: " + violations.toString());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_OPTIONS_VIOLATED);
                }

                map.removeMapObject(currentRoute);
                currentRoute = new MapRoute(newRoute);
                map.addMapObject(currentRoute);
                mNavigationManager.setRoute(newRoute);
                SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
                RouteOptions ro = newRoute.getRoutePlan().getRouteOptions();
                logRemote("Traffic Reroute succeeded - " +
                        NavigationUtil.dumpWaypoints(newRoute.getRoutePlan()) +
                        " maneuvers: " + (newRoute.getManeuvers() == null ? "0" :
                        newRoute.getManeuvers().size()) + " length: " +
                        NavigationUtil.formatDistance(newRoute.getLength()) +
                        " duration: " + newRoute.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration());
                Analytics.logEvent(Analytics.NavigationEvent.TRAFFIC_REROUTE);
            };

            // Dismissing this snackbar, whether by tapping or by timeout, clears isTrafficReroute
            // in showSnackbar's callback, which lets a new offer through.
            showSnackbar(getString(R.string.traffic_reroute_message), 15000, R.color.nav_traffic_reroute_warning, listener);
        }
    }

    /**
     * Posts the shared runnable so the exit dialog can cancel a pending retry.
     */
    private void rerouteDelayed(int delay) {
        mHandler.postDelayed(mRerouteRunnable, delay);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Add Route to map
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void addRouteToMap(Route route, GeoCoordinate startCoordinate) {
        // Show route
        currentRoute = new MapRoute(route);
        // Draws the route, fits the view to it, rebuilds the start, end and stop markers, shows
        // the overview and starts a weigh-station search along the route.
        map.addMapObject(currentRoute);

        zoomToRoute();

        GeoCoordinate coord = null;
        // The POI container is reused when present; its old markers are cleared before new ones
        // are added.
        if (mPoiContainer == null) {
            mPoiContainer = new MapContainer();
        } else {
            mPoiContainer.removeAllMapObjects();
        }

        mStartMarker = new MapMarker();
        mStartMarker.setIcon(mPoiImage);
        // Without a supplied origin the start marker sits on the routed start coordinate with a
        // current-location title; otherwise it uses the origin stop and its title, or a generic
        // origin label.
        if (mOrigin == null) {
            mStartMarker.setCoordinate(startCoordinate);
            mStartMarker.setTitle(getString(R.string.current_location));
        } else {
            coord = NavigationUtil.getGeoCoordinate(mOrigin);
            mStartMarker.setCoordinate(coord);
            String title = NavigationUtil.createTitle(mOrigin, !mIsTablet);
            if (title == null || title.length() == 0) {
                title = getString(R.string.origin);
            }
            mStartMarker.setTitle(title);
        }

        // The anchor is half the icon width and 88% of its height, so the pin's tip, not its
        // center, touches the coordinate. A 40 by 50 icon anchors at (20, 44).
        mStartMarker.setAnchorPoint(new PointF(
                mStartMarker.getIcon().getWidth() / 2, (float)(mStartMarker.getIcon().getHeight() * 0.88)));
        mPoiContainer.addMapObject(mStartMarker);

        mEndMarker = new MapMarker();
        mEndMarker.setIcon(mPoiImage);
        mEndMarker.setCoordinate(NavigationUtil.getGeoCoordinate(mDestination));

        String title = NavigationUtil.createTitle(mDestination, !mIsTablet);
        if (title == null || title.length() == 0) {
            title = getString(R.string.destination);
        }
        mEndMarker.setTitle(title);
        mEndMarker.setAnchorPoint(new PointF(
                mEndMarker.getIcon().getWidth() / 2, (float)(mEndMarker.getIcon().getHeight() * 0.88)));

        mPoiContainer.addMapObject(mEndMarker);
        map.addMapObject(mPoiContainer);

        //add additional markers for intermediate stops
        if (mBundle != null) {
            // Each stop's marker title shows the traffic-inclusive travel time for leg
            // sequenceStop. The counter starts at 0 and goes up even for stops with no coordinate,
            // so it stays aligned with the stop list.
            List<Stop> stopList = mBundle.getParcelableArrayList(ARG_STOP_LIST);
            if (stopList != null) {
                int sequenceStop = 0;
                for (Stop stop : stopList) {

                    coord = NavigationUtil.getGeoCoordinate(stop);
                    if (coord != null) {
                        MapMarker mapMarker = new MapMarker();
                        mapMarker.setIcon(mPoiImage);
                        mapMarker.setCoordinate(coord);
                        mapMarker.setAnchorPoint(new PointF(
                                mapMarker.getIcon().getWidth() / 2, (float)(mapMarker.getIcon().getHeight() * 0.88)));
                        mapMarker.setTitle("Arrival: " + route.getTtaIncludingTraffic(sequenceStop).getDuration());
                        mPoiContainer.addMapObject(mapMarker);
                    }
                    sequenceStop++;
                }
            }
        }

        // The overview is shown before the warning dialog so the dialog appears over the finished
        // route.
        showRouteOverview();

        // A non-empty warning message means the driver must review dangerous maneuvers. The dialog
        // records the review against the analysed route id.
        String dialogMessage = mRouteEvaluator.getWarningMessage();
        RouteAnalysisResult result = mRouteEvaluator.getAnalysisResults().get(0);
        if (Strings.isValid(dialogMessage)) {
            //show dangerous maneuvers and ask the driver what to do
            showDangerousManeuverDialog(result.routeId);
        }

        // Warning markers are added only when analysis found dangerous maneuvers; otherwise the
        // previous container is left as it was.
        List<DifficultManeuver> dangerousManeuvers = mRouteEvaluator.getDangerousManeuvers();
        if (dangerousManeuvers.size() > 0) {
            Log.d(LOG_TAG, "Found route issues: " + dangerousManeuvers.size());
            addDangerousManeuversToMap(dangerousManeuvers);
        }

        // Violations are only logged here; the overview text comes from mHasViolations.
        boolean hasAvoidances = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
        List<String> violations = mRouteEvaluator.getViolations(hasAvoidances);
        if (violations != null && violations.size() > 0) {
            logRemote("Route violations occurred.");
        }


        // Weigh stations along the route feed both the map markers and the spoken distance alerts
        // during guidance.
        corridorSearch("weigh station");
    }

    /**
     * Fits the route's bounding box into the map minus a border margin on each side, with double
     * margins vertically. A 1080 by 1920 map with a 16 px margin gives a 1048 by 1856 viewport.
     */
    private void zoomToRoute() {
        int left = (int) getResources().getDimension(R.dimen.map_border_margin);
        int width = map.getWidth() - 2 * left;
        int top = (int) getResources().getDimension(R.dimen.map_border_margin);
        int height = map.getHeight() - 4 * top;

        if (currentRoute != null && currentRoute.getRoute() != null) {
            map.zoomTo(currentRoute.getRoute().getBoundingBox(),
                    width, height, Map.Animation.BOW, -1);
        }
    }

    ///////////////////////////////////////////////////////////MapGestureListener///////////////////////
    private MapGesture.OnGestureListener mMapGestureListener = new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
        // Map taps outside guidance: a marker that matches a dangerous maneuver shows its details
        // and centers on it, and a traffic event shows its text. The handler always returns true,
        // so the tap counts as handled.
        @Override
        public boolean onMapObjectsSelected(List<ViewObject> objects) {
            Log.d(LOG_TAG, "onMapObjectsSelected()");
            for (ViewObject viewObj : objects) {
                if (viewObj.getBaseType() == ViewObject.Type.USER_OBJECT) {
                    if (((MapObject) viewObj).getType() == MapObject.Type.MARKER) {
                        MapMarker marker = (MapMarker) viewObj;
                        // Markers are matched by the hash code stored in their description; see
                        // addDangerousManeuversToMap.
                        DifficultManeuver dm = findDangerousManeuver(marker);
                        if (dm != null) {
                            Log.d(LOG_TAG, "Found DM: " + dm.getCode());
                            showDangerousManeuverInfo(dm);
                            // Centers at zoom 15 on the maneuver's real position, not the offset
                            // marker position, and keeps the current orientation and tilt.
                            map.setCenter(RouteUtil.Companion.converCoordinate(dm.getPosition()),
                                    Map.Animation.BOW, 15, map.getOrientation(),
                                    map.getTilt());
                            return true;
                        }
                    }
                } else if (viewObj.getBaseType() == ViewObject.Type.PROXY_OBJECT) {
                    // Traffic items on the map are proxy objects, so they are reported through
                    // this branch, not the user-object branch.
                    MapProxyObject trafficReportObj = (MapProxyObject) viewObj;
                    if (trafficReportObj.getType() == MapProxyObject.Type.TRAFFIC_EVENT) {
                        TrafficEvent trafficEvent = ((TrafficEventObject) trafficReportObj).getTrafficEvent();
                        Toast.makeText(getApplicationContext(),
                                trafficEvent.getEventText(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            return true;
        }
    };

    ///////////////////////////////////////////////////////////Navigation Listener/////////////////////////////
    private NavigationManager.PositionListener m_navigationPositionListener = new NavigationManager.PositionListener() {

        @Override
        public void onPositionUpdated(GeoPosition loc) {

        }
    };

    /**
     * A lost signal shows the indefinite GPS search snackbar unless another snackbar is already
     * up; a restored signal hides whatever snackbar is showing.
     */
    private NavigationManager.GpsSignalListener m_gpsSignalListener = new NavigationManager.GpsSignalListener() {
        @Override
        public void onGpsLost() {
            logRemote("onGpsLost()");
            if (mSnackbar == null || !mSnackbar.isShownOrQueued()) {
                showSnackbar(getString(R.string.gps_search), 0);
            }
        }

        @Override
        public void onGpsRestored() {
            logRemote("onGpsRestored()");
            if (mSnackbar != null && mSnackbar.isShownOrQueued()) {
                hideSnackbar();
            }
        }
    };

    /**
     * A TextToSpeech instance is created each time guidance starts. This callback sets US English
     * and reports, without aborting guidance, if the language or the engine is unavailable.
     */
    private TextToSpeech.OnInitListener mTTSListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int i) {
            if (i == TextToSpeech.SUCCESS) {
                int appLocale = mTTS.setLanguage(Locale.US);
                if (appLocale == TextToSpeech.LANG_MISSING_DATA || appLocale == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(getApplicationContext(), "Language not supported", Toast.LENGTH_LONG).show();
                    logRemote("TTS - Language is not supported");
                }
            } else {
                Toast.makeText(NavigationActivity.this, "TTS Initialization Failed", Toast.LENGTH_LONG).show();
                logRemote("TTS Initialization Failed: " + i);
            }
        }
    };

    /**
     * Takes transient audio focus with ducking on the navigation audio stream for each spoken
     * instruction, and gives it back when the instruction ends.
     */
    private NavigationManager.AudioFeedbackListener mAudioListener = new NavigationManager.AudioFeedbackListener() {
        @Override
        public void onAudioStart() {
            super.onAudioStart();
            mAudioManager.requestAudioFocus(mAudioHandler,
                    NavigationManager.getInstance().getAudioPlayer().getStreamId(),
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        @Override
        public void onAudioEnd() {
            super.onAudioEnd();
            mAudioManager.abandonAudioFocus(mAudioHandler);
        }
    };

    /**
     * Replaces mMapGestureListener during guidance; guidanceStopped swaps them back.
     */
    private NavigationGestureListener m_navigationGestureListener = new NavigationGestureListener();

    /**
     * Shifts the remembered maneuvers forward and updates the ongoing notification with the
     * upcoming one. A null next maneuver leaves both unchanged.
     */
    private NavigationManager.NewInstructionEventListener mInstructionListener = new NavigationManager.NewInstructionEventListener() {
        @Override
        public void onNewInstructionEvent() {
            Maneuver maneuver = mNavigationManager.getNextManeuver();
            if (maneuver == null) {
                return;
            }

            mCurrentManeuver = mNextManeuver;
            mNextManeuver = maneuver;
            NavigationNotification.showNotification(NavigationActivity.this, mNextManeuver);
            super.onNewInstructionEvent();
        }
    };

    /**
     * Refreshes the maneuver banner with the upcoming maneuver on each maneuver event.
     */
    private NavigationManager.ManeuverEventListener mManeuverEventListener = new NavigationManager.ManeuverEventListener() {
        @Override
        public void onManeuverEvent() {
            Maneuver nextManeuver = mNavigationManager.getNextManeuver();
            if (nextManeuver != null) {
                updateNextManeuverSection(nextManeuver);
            }
        }
    };

    /**
     * The SDK's own reroute is replaced by the app's: the flag is set first so the onEnded caused
     * by stop does not tear guidance down, then reroute plans and analyses a new route.
     */
    private NavigationManager.RerouteListener mRerouteListener = new NavigationManager.RerouteListener() {
        @Override
        public void onRerouteBegin() {
            GeoPosition currentPos = PositioningManager.getInstance().getPosition();
            logRemote("onRerouteBegin() at " + NavigationUtil.dumpCoordinate(currentPos.getCoordinate()));
            mIsRerouting = true;
            mNavigationManager.stop();
            reroute();
        }

        @Override
        public void onRerouteEnd(RouteResult routeResult, RoutingError error) {
        }
    };

    /**
     * Traffic alternatives pass through the same route analysis as other routes before the driver
     * is asked.
     */
    private NavigationManager.TrafficRerouteListener mTrafficRerouteListener = new NavigationManager.TrafficRerouteListener() {
        @Override
        public void onTrafficRerouteBegin(TrafficNotification trafficNotification) {
            super.onTrafficRerouteBegin(trafficNotification);
            Log.d(LOG_TAG, "onTrafficRerouteBegin()");
            logRemote("Traffic reroute begin");
        }

        @Override
        public void onTrafficRerouted(RouteResult routeResult) {
            super.onTrafficRerouted(routeResult);
            logRemote("onTrafficRerouted(): " + isTrafficReroute);
            // While a traffic offer is being analysed or shown, further alternatives are ignored.
            if (isTrafficReroute) {
                return;
            }

            if (routeResult != null) {
                final Route route = routeResult.getRoute();

                mRouteEvaluator = new RouteEvaluator(NavigationActivity.this,
                        Prefs.getMapVersion(NavigationActivity.this));
                mRouteEvaluator.setIsNavigation(true);
                GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
                if (position != null) {
                    mRouteEvaluator.setStartLocation(position.getCoordinate());
                }
                final RouteAnalysisResult analysisResult = new RouteAnalysisResult();
                final RoutePlan rp = route.getRoutePlan();
                // The suggested route has no routing error, so it is stored as NONE in slot 0 of a
                // new evaluator, like a reroute.
                analysisResult.setResults(RoutingError.NONE, routeResult);
                analysisResult.load = mLoad;
                analysisResult.stopNumber = mDestination.getStopNumber();
                analysisResult.isReroute = true;
                analysisResult.isTrafficRerouteIgnored = false;
                analysisResult.routePlan = rp;
                analysisResult.avoidedManeuvers = mAvoidManeuvers;
                analysisResult.ignoredManeuvers = mIgnoreManeuvers;
                mRouteEvaluator.addResults(0, analysisResult);
                // The traffic-reroute analysis also fetches the script only when a load is
                // present, just as reroute() does.
                String routeAnalysisScript = null;
                if (mLoad != null) {
                    routeAnalysisScript = mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl());
                }
                mRouteEvaluator.beginAnalysis(routeAnalysisScript);
                // The flag is set after beginAnalysis, which assumes the analysis-finished event
                // comes back later on the main thread.
                isTrafficReroute = true;
            }
        }

        @Override
        public void onTrafficRerouteFailed(TrafficNotification trafficNotification) {
            super.onTrafficRerouteFailed(trafficNotification);
            Log.d(LOG_TAG, "onTrafficRerouteFailed()");
            logRemote("Traffic reroute failed");
        }
    };

    /**
     * Lane guidance uses the same AUTO resolution as applyOptions, so lane colours match the map
     * scheme.
     */
    private NavigationManager.LaneInformationListener mLaneInfoListener = new NavigationManager.LaneInformationListener() {
        @Override
        public void onLaneInformation(List<LaneInformation> list, RoadElement roadElement) {
            NavigationOptions.MapMode mapMode = mNavigationOptions.mapMode;
            if (mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
                if (mTwilightCalculator.mState == TwilightCalculator.DAY) {
                    mapMode = NavigationOptions.MapMode.DAY;
                } else {
                    mapMode = NavigationOptions.MapMode.NIGHT;
                }
            }
            mBinding.laneInfo.update(list, roadElement, mapMode);
        }
    };

    /**
     * Only logs speed warnings; the thresholds are set in init.
     */
    private NavigationManager.SpeedWarningListener mSpeedWarningListener = new NavigationManager.SpeedWarningListener() {
        @Override
        public void onSpeedExceeded(String id, float speed) {
            super.onSpeedExceeded(id, speed);
            Log.d(LOG_TAG, "onSpeedExceeded(): " + id + ", " + NavigationUtil.formatSpeed(speed));
        }

        @Override
        public void onSpeedExceededEnd(String id, float speed) {
            super.onSpeedExceededEnd(id, speed);
            Log.d(LOG_TAG, "onSpeedExceededEnded(): " + id + ", " + NavigationUtil.formatSpeed(speed));
        }
    };

    private final TrafficWarner.Listener mTrafficWarnerListener = new TrafficWarner.Listener() {
        @Override
        public void onTraffic(TrafficNotification trafficNotification) {
            boolean isAhead = mNavigationManager.getTrafficWarner().isAhead(trafficNotification);
            boolean isOnRoute = mNavigationManager.getTrafficWarner().isOnRoute(currentRoute.getRoute(), trafficNotification);
            Log.d(LOG_TAG, "onTraffic(): " + trafficNotification.getInfoList().size() + " - " + isAhead + ", " + isOnRoute);
            if (isAhead && isOnRoute) {
                for (TrafficNotificationInfo info : trafficNotification.getInfoList()) {
                    long delay = info.getTravelTimeWithTraffic() - info.getTravelTime();
                    Log.d(LOG_TAG, "TrafficNotification: " + info.getType() + ", " +
                            info.getSeverity() + " | " + delay);
                }
            }
        }
    };

    /**
     * Guidance lifecycle events; only onEnded changes state.
     */
    private final NavigationManager.NavigationManagerEventListener mNavEventListener = new NavigationManager.NavigationManagerEventListener() {

        @Override
        public void onCountryInfo(String s, String s1) {
            Log.d(LOG_TAG, "onCountryInfo(): " + s + ", " + s1);
        }

        @Override
        public void onEnded(NavigationManager.NavigationMode navigationMode) {
            Log.d(LOG_TAG, "onEnded(): " + navigationMode + ", " + mIsRerouting);
            // An end caused by a reroute stop is ignored, because the reroute restarts guidance
            // itself.
            if (!mIsRerouting) {
                mApp.setIsNavigating(false);
                PositioningManager manager = PositioningManager.getInstance();
                GeoPosition position = manager.getLastKnownPosition();
                // The arrival check needs a valid last fix and a valid end marker; otherwise
                // guidance simply returns to the overview.
                if (position.isValid() && mEndMarker != null && mEndMarker.getCoordinate().isValid()) {
                    double distance = mEndMarker.getCoordinate().distanceTo(position.getCoordinate());
                    logRemote("Guidance ended with distance from destination: " +
                            NavigationUtil.formatDistance((long) distance));
                    // Within the arrival threshold, or in any simulation, the arrival is recorded,
                    // the stop number is returned with RESULT_OK and the activity finishes.
                    if (distance < ARRIVAL_THRESHOLD || navigationMode == NavigationManager.NavigationMode.SIMULATION) {
                        mConversationManager.saveRouteActivity("arrive_destination",
                                mNavigationOptions.toString());

                        Analytics.logEvent(Analytics.NavigationEvent.DESTINATION_ARRIVED);

                        Intent intent = new Intent();
                        if(mDestination != null) {
                            intent.putExtra(STOP_NUMBER_ARRIVED, mDestination.getStopNumber());
                        }

                        // The overview is restored before finishing so listeners, the screen-on
                        // flag and TTS are released either way.
                        guidanceStopped();
                        setResult(RESULT_OK, intent);
                        finish();

                    } else {
                        // Ended away from the destination, for example when the driver stopped it:
                        // guidance is torn down but the route stays for another start.
                        guidanceStopped();
                    }
                } else {
                    guidanceStopped();
                }
            }
        }

        @Override
        public void onMapUpdateModeChanged(NavigationManager.MapUpdateMode mapUpdateMode) {

        }

        @Override
        public void onNavigationModeChanged() {
            Log.d(LOG_TAG, "onNavigationModeChanged(): " + mNavigationManager.getNavigationMode());
        }

        @Override
        public void onRouteUpdated(Route route) {
            logRemote("onRouteUpdated()");
        }

        @Override
        public void onRunningStateChanged() {
            // Implementation not required
        }

        @Override
        public void onStopoverReached(int i) {
            Log.d(LOG_TAG, "onStopoverReached(): " + i);
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Stop Guidance
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void stopGuidance() {
        // Stops the manager and the voice; the UI teardown follows from onEnded. The zoom is
        // delayed 250 ms so it runs after that teardown has reset the tilt and orientation.
        logRemote("stopGuidance()");
        mNavigationManager.stop();
        mAudioHandler.stop();
        if (mHandler != null) {
            mHandler.postDelayed(() -> {
                zoomToRoute();
            }, 250);
        }
    }

    /**
     * Undoes everything startGuidance set up: UI, listeners, position marker, screen-on flag, map
     * scheme, tilt and transform center, gesture listener, and TTS. It also tells the foreground
     * service to stop.
     */
    private void guidanceStopped() {
        showRouteOverview();
        detachNavigationListeners();

        hideSnackbar();

        // Turns off positioning log output.
        PositioningManager.getInstance().setLogType(EnumSet.noneOf(PositioningManager.LogType.class));
        if (mapFragment.getPositionIndicator() != null) {
            mapFragment.getPositionIndicator().setMarker(mGPSImage);
        }

        //restore the view settings
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The maneuvers are cleared so a later guidance run starts from the route's first
        // maneuver.
        mCurrentManeuver = null;
        mNextManeuver = null;
        // Called after the navigating flag has been cleared, so the overview map scheme is
        // restored.
        applyOptions();
        map.setOrientation(0);
        map.setTilt(0);
        // Restores the center saved in startGuidance; before any guidance this is null.
        map.setTransformCenter(mTransformCenter);

        // The EventBus event asks NavigationService to end its foreground state.
        mEventBus.post(new StopServiceEvent());

        //return the navigation listener to the map fragment.
        if (mapFragment.getMapGesture() != null) {
            // Gestures are enabled again and the overview tap listener replaces the guidance one.
            mapFragment.getMapGesture().removeOnGestureListener(m_navigationGestureListener);
            mapFragment.getMapGesture().addOnGestureListener(mMapGestureListener, 1, false);
            mapFragment.getMapGesture().setAllGesturesEnabled(true);
        }

        // Each guidance run creates a new TextToSpeech, so the old one is shut down here; mTTS
        // still refers to it afterwards and speak calls fail quietly in the catch.
        if (mTTS != null) {
            try {
                mTTS.shutdown();
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error shutting down TTS: " + e.getMessage());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Start Guidance
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    final void startGuidance() {
        // Starts real or simulated guidance on currentRoute. Without a route it only logs an
        // exception; in real mode with location out of service it offers the settings screen
        // instead.
        Log.d(LOG_TAG, "Start guidance...");
        if (currentRoute == null) {
            Analytics.logException(new Exception("Current route is not, cannot start guidance..."));
            return;
        }
        // Only waypoints 0 and 1 go into the logged NavigationRoute; with intermediate stops,
        // waypoint 1 is the first stop.
        RoutePlan plan = currentRoute.getRoute().getRoutePlan();
        NavigationRoute navRoute = new NavigationRoute(plan.getWaypoint(0).getOriginalPosition(),
                plan.getWaypoint(1).getOriginalPosition(), mNavigationOptions, "");
        logRemote("Start guidance with route: " + mGson.toJson(navRoute));

        // The location check is skipped in simulation because no GPS fix is needed.
        if (!mNavigationOptions.useSimulation) {
            PositioningManager.LocationStatus status =
                    PositioningManager.getInstance().getLocationStatus(
                            PositioningManager.LocationMethod.GPS_NETWORK);
            Log.d(LOG_TAG, "LocationStatus: " + status);
            if (status == PositioningManager.LocationStatus.OUT_OF_SERVICE) {
                showOutOfServiceDialog();
                return;
            }
        }
        showNavigation();

        // The camera is set before the transform center is read, then the center is moved down by
        // a quarter of its y. For (540, 960) this gives (540, 1200), keeping the vehicle in the
        // lower part of the screen.
        GeoCoordinate position = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
        map.setCenter(position, Map.Animation.NONE);
        map.setTilt(NAVIGATGION_TILT);
        map.setZoomLevel(NAVIGATION_ZOOM);
        // The unshifted center is saved in mTransformCenter for guidanceStopped to restore.
        mTransformCenter = map.getTransformCenter();
        Log.d(LOG_TAG, "Map transform center: " + mTransformCenter.x + "," + mTransformCenter.y);
        map.setTransformCenter(
                new PointF(mTransformCenter.x, mTransformCenter.y + mTransformCenter.y / 4));

        // Keeps the screen on for the whole run; guidanceStopped clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //setup sound
        setVolumeControlStream(mNavigationManager.getAudioPlayer().getStreamId());
        // The hardware volume keys follow the navigation audio stream, and the player runs at full
        // volume.
        mNavigationManager.getAudioPlayer().setVolume(1.0f);

        //switch the gesture listener to the NavigationGestureListener
        mapFragment.getMapGesture().removeOnGestureListener(mMapGestureListener);
        // Map gestures are turned off so the camera stays on the vehicle during guidance.
        mapFragment.getMapGesture().addOnGestureListener(m_navigationGestureListener, 1, false);
        mapFragment.getMapGesture().setAllGesturesEnabled(false);

        // In ROADVIEW mode the map follows position and heading.
        mNavigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
        // Seeds the maneuver pair, so the first instruction event moves this maneuver into
        // mCurrentManeuver.
        mNextManeuver = currentRoute.getRoute().getFirstManeuver();

        // The position indicator switches to the navigation arrow image; guidanceStopped switches
        // it back.
        mapFragment.getPositionIndicator().setMarker(mNavImage);

        //refresh the navigation listeners
        detachNavigationListeners();
        // Listeners are detached first so a second start does not add them twice to the manager.
        attachNavigationListeners();

        //start the foreground navigation service
        ContextCompat.startForegroundService(this, new Intent(this, NavigationService.class));

        //start TTS notifications
        mTTS = new TextToSpeech(this, mTTSListener);
        // Simulation drives the route at a fixed speed of 30 in the SDK's simulation units;
        // otherwise real guidance follows GPS.
        NavigationManager.Error err;
        if(mNavigationOptions.useSimulation) {
            Log.d(LOG_TAG, "Starting simulation...");
            err = mNavigationManager.simulate(currentRoute.getRoute(), 30);
        } else {
            Log.d(LOG_TAG, "Starting navigation...");
            err = mNavigationManager.startNavigation(currentRoute.getRoute());
        }

        Log.d(LOG_TAG, "NavigationManager.Error: " + err);
        // The navigating flag and the guidance scheme are set even when starting failed; the
        // dialog's OK button then returns to the overview through guidanceStopped.
        mApp.setIsNavigating(true);
        applyOptions();
        if (err != NavigationManager.Error.NONE) {
            //navigation failed to start
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.nav_sorry));
            String msg = getString(R.string.error_navigation_failure, err.name());
            logRemote(msg);
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(getString(R.string.nav_ok), (dialog, which) -> {
                dialog.cancel();

                guidanceStopped();
                zoomToRoute();
            });
            AlertDialog exitDialog = builder.create();
            exitDialog.show();
        } else {
            mConversationManager.saveRouteActivity("start_navigation",
                    mNavigationOptions.toString());
        }
    }

    /**
     * The manager only gets WeakReferences, so the final fields in this activity keep each
     * listener alive while guidance runs.
     */
    private void attachNavigationListeners() {
        if (mNavigationManager != null) {
            mNavigationManager
                    .addNewInstructionEventListener(new WeakReference<>(mInstructionListener));
            mNavigationManager
                    .addNavigationManagerEventListener(new WeakReference<>(mNavEventListener));
            mNavigationManager
                    .addManeuverEventListener(new WeakReference<>(mManeuverEventListener));
            mNavigationManager
                    .addLaneInformationListener(new WeakReference<>((mLaneInfoListener)));
            mNavigationManager
                    .addRerouteListener(new WeakReference<>(mRerouteListener));
            mNavigationManager
                    .addSpeedWarningListener(new WeakReference<>(mSpeedWarningListener));
            mNavigationManager
                    .addTrafficRerouteListener(new WeakReference<>(mTrafficRerouteListener));

            mNavigationManager
                    .addAudioFeedbackListener(new WeakReference<>(mAudioListener));
            mNavigationManager
                    .addGpsSignalListener(new WeakReference<>(m_gpsSignalListener));
        }
    }

    /**
     * Removes the same listeners attachNavigationListeners adds.
     */
    private void detachNavigationListeners() {
        if (mNavigationManager != null) {
            mNavigationManager.removeRerouteListener(mRerouteListener);
            mNavigationManager.removeNavigationManagerEventListener(mNavEventListener);
            mNavigationManager.removeNewInstructionEventListener(mInstructionListener);
            mNavigationManager.removeManeuverEventListener(mManeuverEventListener);
            mNavigationManager.removeLaneInformationListener(mLaneInfoListener);
            mNavigationManager
                    .removeSpeedWarningListener(mSpeedWarningListener);

            mNavigationManager
                    .removeTrafficRerouteListener(mTrafficRerouteListener);

            mNavigationManager
                    .removeAudioFeedbackListener(mAudioListener);
            mNavigationManager
                    .removeGpsSignalListener(m_gpsSignalListener);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Corridor Search
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void corridorSearch(final String term) {
        // Searches for the term along the current route. The results replace mPoisToAlert and are
        // redrawn in a new container with the weigh-station icon, showing type and title.
        mSearchManager.corridorSearchShort(term, currentRoute.getRoute(), new SearchManager.PoiCallback() {
            @Override
            public void onPoiResults(List<PoiAlert> pois) {
                //add markers
                mPoisToAlert = pois;
                // The previous container is removed before a new one is created, so repeated
                // searches do not stack markers.
                map.removeMapObject(mMapContainer);
                mMapContainer = new MapContainer();

                for (PoiAlert poi : mPoisToAlert) {
                    MapMarker marker = new MapMarker();
                    marker.setIcon(mWeighStation);
                    marker.setTitle(poi.getType() + "\n" + poi.getTitle());
                    marker.setCoordinate(poi.getCoordinate());
                    mMapContainer.addMapObject(marker);
                }
                map.addMapObject(mMapContainer);
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Dangerous Maneuvers Display
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void addDangerousManeuversToMap(List<DifficultManeuver> dangerousManeuvers) {
        // Replaces the warning markers with one per maneuver and keeps the list for
        // findDangerousManeuver.
        Log.d(LOG_TAG, "addDangerousManeuversToMap(): " + dangerousManeuvers.size());
        mDangerousManeuvers = dangerousManeuvers;
        // The container is added to the map only once, when it is created; later calls empty it
        // and refill it.
        if (mDangerousManeuverContainer == null) {
            mDangerousManeuverContainer = new MapContainer();
            map.addMapObject(mDangerousManeuverContainer);
        } else {
            mDangerousManeuverContainer.removeAllMapObjects();
        }

        for (DifficultManeuver maneuver : dangerousManeuvers) {
            MapMarker marker = new MapMarker();
            // The maneuver's hash code, as a string, is the only link between a marker and its
            // maneuver; findDangerousManeuver compares it against the description.
            marker.setDescription(String.valueOf(maneuver.hashCode()));
            // The marker is shifted in longitude with offsetLongitude and -12, so it sits beside
            // the spot instead of covering the route at the turn.
            double longitude = NavigationUtil.offsetLongitude(
                    RouteUtil.Companion.converCoordinate(maneuver.getPosition()),
                    -12);

            GeoCoordinate coord = new GeoCoordinate(maneuver.getPosition().getLat(), longitude);
            marker.setCoordinate(coord);
            marker.setIcon(mManeuverWarning);
            mDangerousManeuverContainer.addMapObject(marker);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Maneuver Views
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public void showRouteSummary(Route route) {
        // Marker titles fill the start and end labels; the distance is hidden when the route
        // options ask to hide total miles.
        if (mStartMarker != null) {
            mBinding.startText.setText(mStartMarker.getTitle());
        }
        if (mEndMarker != null) {
            mBinding.endText.setText(mEndMarker.getTitle());
        }

        // The distance comes from currentRoute, while the times come from the route argument;
        // routeOptions must not be null here.
        if (mNavigationOptions.routeOptions.getHideTotalMiles()) {
            mBinding.routeSummaryDist.setVisibility(View.GONE);
        } else {
            mBinding.routeSummaryDist.setVisibility(View.VISIBLE);
            String summaryDist = NavigationUtil.formatDistance(currentRoute.getRoute().getLength());
            mBinding.routeSummaryDist.setText(summaryDist);
        }

        // The traffic line shows the difference between the two durations: with-traffic 3600 and
        // without-traffic 3300 gives 300 passed to formatDuration.
        long timeWithoutTraffic = route.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
        long timeWithTraffic = route.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();
        mBinding.routeSummaryTime.setText(
                NavigationUtil.formatDuration(timeWithTraffic)
        );
        mBinding.routeSummaryTraffic.setText(getString(R.string.with_traffic,
                NavigationUtil.formatDuration(
                        timeWithTraffic - timeWithoutTraffic)));
    }

    /**
     * Fills the maneuver banner with the icon, target road name, road shield and current road. A
     * missing icon resource id of 0 is logged and still set.
     */
    private void updateNextManeuverSection(Maneuver nextManeuver) {
        if (nextManeuver == null) {
            return;
        }
        //set the next maneuver icons
        int mid = NavigationUtil.getManeuverIconResourceId(getApplicationContext(), nextManeuver);
        if (mid == 0) {
            Log.e(LOG_TAG, "Resource not found for maneuver: " +
                    nextManeuver.getIcon().name().toLowerCase());

        }
        mBinding.speedInfoContainer.setVisibility(View.GONE);
        mBinding.maneuverIcon.setImageResource(mid);
        String nextManeuverRoadName = NavigationUtil.getNextRoadName(nextManeuver);
        // For the final maneuver the destination marker title replaces the road name, so the
        // banner names the stop.
        if (nextManeuver.getAction() == Maneuver.Action.END) {
            if (mEndMarker != null)
                nextManeuverRoadName = mEndMarker.getTitle();
            else {
                Log.i(LOG_TAG, "End marker is null, attempting to set arrival maneuver.");
            }
        }
        mBinding.maneuverText.setText(nextManeuverRoadName);
        NavigationUtil.showRoadIcon(nextManeuver, mBinding.roadIcon, mDensity);

        String currentRoadName = NavigationUtil.getCurrentRoadName(getResources(), nextManeuver);
        mBinding.currentRoadName.setText(currentRoadName);
    }

    private float getCurrentSpeedLimit(Maneuver maneuver) {
        if (mCurrentManeuver != null) {
            double currentDistance = maneuver.getDistanceFromPreviousManeuver() -
                    mNavigationManager.getNextManeuverDistance();
            double tally = 0.0;
            for (RoadElement ele : mCurrentManeuver.getRoadElements()) {
                tally += ele.getGeometryLength();
                if (currentDistance < tally) {
                    return ele.getSpeedLimit();
                }
            }
        }
        return 0.0f;
    }

    /**
     * The ETA text changes only for dates in the future, formatted like "2:05 PM" for 14:05. The
     * next-maneuver distance is cleared when the manager reports 0x7fffffff, which is
     * Integer.MAX_VALUE, meaning not yet known.
     */
    private void updateEta(Date date) {
        if (date != null && date.after(new Date())) {
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
            mBinding.eta.setText(formatter.format(date));
        }

        long distance = mNavigationManager.getNextManeuverDistance();
        if (distance == 0x7fffffffL) {
            Log.d(LOG_TAG, "Next maneuver distance is not available yet...");
            mBinding.maneuverDistance.setText("");
        } else {
            mBinding.maneuverDistance.setText(NavigationUtil.formatDistance(distance));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Route Options
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void showRouteOptions() {
        // Opens the options dialog on a copy of the current options, so cancelling leaves them
        // untouched. Failures to show it, such as after the state has been saved, are only logged.
        try {
            FragmentManager fm = getFragmentManager();
            logRemote("Navigation options before: " + mNavigationOptions.toString());
            RouteOptionsDialogFragment dialog =
                    RouteOptionsDialogFragment.newInstance(new NavigationOptions(mNavigationOptions));
            dialog.setRouteOptionsCallback((navigationOptions) -> {
                Log.d(LOG_TAG, "onRouteOptionsFinished(): " + navigationOptions.toString());
                // needsNewRoute is checked against the old options before they are replaced.
                // Display-only changes are applied without replanning, unless no route exists yet.
                boolean needsNewRoute = mNavigationOptions.needsNewRoute(navigationOptions);
                mNavigationOptions = navigationOptions;
                applyOptions();
                if (needsNewRoute || currentRoute == null) {
                    calculateRoute(mDestination);
                }
            });
            dialog.show(fm, "fragment_route_options");
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error showing route options: " + e.getMessage());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Dialogs
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void showExitDialog() {
        // The Stop button cancels any pending reroute retry and stops guidance. Return to app
        // opens the dashboard while guidance continues, and cancel only closes the dialog.
        Log.d(LOG_TAG, "showExitDialog(): " + mInMotionState.name());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nav_exit_title));
        builder.setMessage(getString(R.string.nav_exit_confirmation));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.nav_exit_stop), (dialog, which) -> {
            dialog.cancel();

            if (mHandler != null) {
                mHandler.removeCallbacks(mRerouteRunnable);
            }
            stopGuidance();
            // During a reroute onEnded skips teardown, so the flag is cleared and the teardown is
            // done here instead.
            if (mIsRerouting) {
                mIsRerouting = false;
                mApp.setIsNavigating(false);
                guidanceStopped();

            }
        });
        builder.setNegativeButton(getString(R.string.nav_return), (dialog, which) -> {
            dialog.cancel();
            Intent intent = new Intent(NavigationActivity.this, DashboardActivity.class);
            Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_RETURN_TO_APP);
            startActivity(intent);
        });
        builder.setNeutralButton(getString(R.string.nav_cancel), (dialog, which) -> dialog.cancel());
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
        // Return to app is disabled unless the in-motion state is UNLOCKED.
        if (mInMotionState != InMotionState.UNLOCKED) {
            exitDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
        }
    }

    /**
     * Offered when real guidance finds location out of service; the settings screen opens for a
     * result, and onActivityResult does nothing further.
     */
    private void showOutOfServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nav_sorry));
        builder.setMessage(getString(R.string.error_out_of_service));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.nav_go_to_settings), (dialog, which) -> {
            dialog.cancel();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        });
        builder.setNegativeButton(getString(R.string.nav_cancel), (dialog, which) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Logs the failure with its violated options and lets the driver route anyway, retry, or
     * cancel. Cancel also finishes the activity when a load is involved.
     */
    private void showRouteErrorDialog(final RouteResult result, final RoutingError error,
                                      final GeoCoordinate startLocation) {
        try {
            boolean hasAvoidances = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
            logRemote("Unable to generate route: " + error + " - " +
                    NavigationUtil.generateViolatedOptions(this, result, hasAvoidances));
            RouteErrorDialog dialog = new RouteErrorDialog(this, result, error, hasAvoidances);
            dialog.setCallback(new RouteErrorDialog.Callback() {
                @Override
                public void onRouteAnyway() {
                    // Setting mHasViolations before addRouteToMap makes the overview show the
                    // options-violated text.
                    mHasViolations = true;
                    addRouteToMap(result.getRoute(), startLocation);
                }

                @Override
                public void onRetry() {
                    calculateRoute(mDestination);
                }

                // Without a load the driver stays on this screen with an empty map.
                @Override
                public void onCancel() {
                    clearRoute();
                    if (mLoadId != null) {
                        finish();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.w(LOG_TAG, "Unable to show route error dialog: " + e.getMessage());
        }
    }

    /**
     * The driver's confirmation is stored together with the exact message shown and the analysed
     * route id.
     */
    private void showDangerousManeuverDialog(final String routeId) {
        String msg = getString(R.string.dangerous_maneuver_text);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.dangerous_maneuver_title));
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.dangerous_maneuver_confirmation), (dialog, which) -> {
            dialog.cancel();
            mConversationManager.saveNavigationAgreement(
                    msg, "reviewed_maneuvers", routeId);
        });
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // TTS Weigh Station Alerts
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void checkForPoisToAlert(GeoCoordinate position) {
        // Speaks at most one weigh-station alert per position update. A station first alerts
        // inside FIRST_PASS_METERS while its status is NONE, then once more inside
        // SECOND_PASS_METERS, after which it is DONE.
        for (PoiAlert poi : mPoisToAlert) {
            GeoCoordinate poiPosition = poi.getCoordinate();
            double dist = poiPosition.distanceTo(position);
            // Order matters: a station with status NONE that is already inside the second-pass
            // distance but outside the first-pass distance goes straight to DONE with a single
            // alert.
            if (dist < PoiAlert.FIRST_PASS_METERS && poi.getStatus() == PoiAlert.AlertStatus.NONE) {
                //alert distance
                speak(getString(R.string.weigh_station_alert, NavigationUtil.formatDistance((long) dist)));
                Analytics.logEvent(Analytics.NavigationEvent.WEIGH_STATION_ALERT);
                Log.d(LOG_TAG, "Found a poi to alert.");
                poi.updateStatus(PoiAlert.AlertStatus.FIRST_PASS);
                break;
            } else if (dist < PoiAlert.SECOND_PASS_METERS &&
                    poi.getStatus() != PoiAlert.AlertStatus.DONE) {
                speak(getString(R.string.weigh_station_alert, NavigationUtil.formatDistance((long) dist)));
                Analytics.logEvent(Analytics.NavigationEvent.WEIGH_STATION_ALERT);
                Log.d(LOG_TAG, "Found a poi to alert.");
                poi.updateStatus(PoiAlert.AlertStatus.DONE);
                break;
            }
        }
    }

    /**
     * The stop keeps its route ids as a JSON string list. A null list becomes ["r1"] after adding
     * r1, and ["r1"] becomes ["r1","r2"]; ids are appended without a duplicate check.
     */
    private void addRouteToStop(String routeId) {
        Type stringListType = new TypeToken<List<String>>() {
        }.getType();
        List<String> routeIds;
        if (mDestination.getRoutes() != null) {
            routeIds = mGson.fromJson(mDestination.getRoutes(), stringListType);
        } else {
            routeIds = new ArrayList<>();
        }
        routeIds.add(routeId);
        mDestination.setRoutes(mGson.toJson(routeIds));
    }

    /**
     * Copies the destination's route list into the stored load's matching stop and saves the load.
     * Without a load id nothing is saved.
     */
    private void saveLoad() {
        if (mLoadId != null && mLoadId.length() > 0) {
            Log.d(LOG_TAG, "Saving load to database...");
            Load load = mLoadManager.getLoad(mLoadId);
            // getLoad's result is used without a null check; a stop number that is not found in
            // the load skips the update.
            Stop stop = load.getStop(mDestination.getStopNumber());
            if (stop != null) {
                stop.setRoutes(mDestination.getRoutes());
                mLoadManager.updateLoad(load);
            }
        } else {
            Log.d(LOG_TAG, "Unable to save load...");
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // NotificationCenter
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void showSnackbar(String message, int duration) {
        // Default snackbar: yellow, no action.
        showSnackbar(message, duration, R.color.nav_yellow, null);
    }

    /**
     * A duration of 0 means indefinite. A second message while a snackbar exists is put in front
     * of the shown text, so "A" followed by "B" displays "B, A" with the newer duration.
     */
    private void showSnackbar(String message, int duration,
                              int color, View.OnClickListener clickListener) {

        if (duration == 0)
            duration = TSnackbar.LENGTH_INDEFINITE;

        if (mSnackbar == null) {
            Log.d(LOG_TAG, "Creating Snackbar: " + message + ", " + duration);
            mSnackbar = TSnackbar.make(mBinding.coordinatorLayout, message, duration);
        } else {
            //append the message of the snackbar already shown
            TextView tv = mSnackbar.getView().findViewById(R.id.snackbar_text);
            String existingMessage = tv.getText().toString();
            message = message + ", " + existingMessage;
            Log.d(LOG_TAG, "Snackbar already exists: " + message + ", " + duration);
        }

        // The layout is forced to the top of the coordinator layout with black text at a fixed
        // pixel size, so alerts do not cover the guidance bar at the bottom.
        View view = mSnackbar.getView();
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.TOP;
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(color));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setText(message);
        textView.setTextColor(Color.BLACK);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_text_size));

        mSnackbar.setDuration(duration);
        mSnackbar.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // A click listener adds a "Go" action with its own colours; later calls on an existing
        // snackbar without a listener keep the earlier action.
        if (clickListener != null) {
            mSnackbar.setAction("Go", clickListener);
            mSnackbar.setActionTextColor(getResources().getColor(R.color.white));
            Button button = view.findViewById(R.id.snackbar_action);
            button.setBackgroundColor(getResources().getColor(R.color.nav_traffic_reroute_action));
        }

        // On dismissal the snackbar reference and the traffic-offer flag are cleared, which allows
        // new snackbars and new traffic alternatives.
        mSnackbar.setCallback(new TSnackbar.Callback() {
            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                Log.d(LOG_TAG, "Snackbar.onDismissed()");
                mBinding.compass.setTranslationY(0);
                mBinding.coordinatorLayout.removeView(view);
                mSnackbar = null;
                isTrafficReroute = false;
            }

            @Override
            public void onShown(TSnackbar snackbar) {
                super.onShown(snackbar);
                Log.d(LOG_TAG, "Snackbar.onShown()");
            }
        });
        mSnackbar.show();
    }

    /**
     * Dismissal goes through the callback above, which clears mSnackbar.
     */
    private void hideSnackbar() {
        Log.d(LOG_TAG, "hideSnackbar()");
        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // TTS
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void speakAdvisement(String msg) {
        // Repeats of the same text within ADVISEMENT_INTERVAL are dropped. If "X" is spoken at 0
        // s, a repeat at 30 s is silent and one at 61 s is spoken. Any other message in between
        // clears the record, so "X" is spoken again straight away.
        boolean shouldSpeak;
        if (mLastAdvisement.containsKey(msg)) {
            Date lastDate = mLastAdvisement.get(msg);
            Date currentDate = new Date();
            long diff = currentDate.getTime() - lastDate.getTime();
            shouldSpeak = diff < ADVISEMENT_INTERVAL ? false : true;
        } else {
            shouldSpeak = true;
        }
        if (shouldSpeak) {
            mLastAdvisement.clear();
            mLastAdvisement.put(msg, new Date());
            speak(msg);
        }
    }

    /**
     * In-motion TTS messages are queued and announced with a single indefinite snackbar; tapping
     * Go speaks every queued message and empties the queue.
     */
    public void onEventMainThread(TTSInMotionEvent event) {
        final String ttsMessage = event.getMessage();
        Log.d(LOG_TAG, "TTSInMotionEvent(): " + ttsMessage);
        if (ttsMessage != null && ttsMessage.length() > 0) {
            if (mMessages == null) {
                mMessages = new ArrayList<>();
            }
            mMessages.add(ttsMessage);
            String msg = getResources().getString(R.string.inmotion_tts_message);
            showSnackbar(msg, TSnackbar.LENGTH_INDEFINITE, R.color.nav_traffic_reroute_warning, (v) -> {
                Iterator<String> iterator = mMessages.iterator();
                while (iterator.hasNext()) {
                    speak(iterator.next());
                }
                mMessages.clear();
                Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_PLAY_MESSAGES);
            });
        }
    }

    /**
     * Speech is queued behind any current utterance. It is skipped while muted, and before the
     * first guidance start mTTS is null.
     */
    private void speak(String message) {
        if (!mAudioHandler.isMuted()) {
            if (mTTS != null) {
                try {
                    mTTS.speak(message, TextToSpeech.QUEUE_ADD, null);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error speaking text: " + e.getMessage());
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Log, Logging, and Log
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void logRemote(String message) {
        // Every message always goes to logcat; it also goes to the remote slf4j log, tagged with
        // user, client key and app version, when the identity enabled navigation logging.
        if (mRemoteLoggingEnabled) {
            LOG.info(REMOTE_LOG_KEY + "[" + mUsername + " - " + mConfig.getClientKey() +
                    "; " + mConfig.getAppVersion() + "] - " + message);
        }
        Log.i(LOG_TAG, message);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Night / Day mode
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void checkMapMode(GeoCoordinate position) {
        // The state is read before calculateTwilight runs, so a change in day or night can be
        // detected. Options are reapplied only on that change and only in AUTO mode.
        int lastState = mTwilightCalculator.mState;
        int newState = mTwilightCalculator.calculateTwilight(new Date().getTime(),
                position.getLatitude(), position.getLongitude());
        if (mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
            if (lastState != newState) {
                applyOptions();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Android M permissions
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private boolean checkAndRequestPermissions() {
        // Returns true only when fine location is already granted and no rationale is pending.
        // Otherwise it requests the permission and returns false, leaving init to the permission
        // callback.
        int locationAccess = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        // A pending rationale also triggers the request, even if the permission is granted.
        if (locationAccess != PackageManager.PERMISSION_GRANTED || shouldProvideRationale) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(
                    new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Any denial finishes the activity. An empty result array, as when the prompt is cancelled,
     * leaves the flag true and runs init.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            boolean allPermissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted) {
                init();
            } else {
                finish();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Notification Channel
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void createNotificationChannel() {
        // Channels exist only on Android O and later; earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.navigation_channel_name);
            String description = getString(R.string.navigation_channel_description);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NavigationNotification.CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Dangerous Maneuvers
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void showDangerousManeuverInfo(DifficultManeuver maneuver) {
        // Reuses the POI info panel for a maneuver: the description goes in the name, the address
        // is blank and navigate is hidden.
        mBinding.poiInfo.setVisibility(View.VISIBLE);
        mBinding.poiName.setText(maneuver.getDescription());
        mBinding.poiAddress.setText("");
        mBinding.poiInfoNavigate.setVisibility(View.GONE);
    }

    /**
     * Linear search by the hash-code string stored in the marker description; markers not in the
     * current maneuver list give null.
     */
    private DifficultManeuver findDangerousManeuver(MapMarker marker) {
        DifficultManeuver dm = null;
        Iterator<DifficultManeuver> iterator = mDangerousManeuvers.iterator();
        while (iterator.hasNext()) {
            dm = iterator.next();
            if (String.valueOf(dm.hashCode()).equals(marker.getDescription())) {
                return dm;
            }
        }
        return null;
    }

    /**
     * Night uses the night greens and the night speaker background; DAY and any other mode use the
     * day set.
     */
    private void applyTheme(NavigationOptions.MapMode mapMode) {
        switch (mapMode) {
            case NIGHT:
                mBinding.maneuverContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green_night));
                mBinding.navigationBottomContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green_night));
                mBinding.laneContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_light_green_night));
                mBinding.speaker.setBackground(getResources().getDrawable(R.drawable.speaker_button_state_night));
                break;
            default:
                mBinding.maneuverContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green));
                mBinding.navigationBottomContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green));
                mBinding.laneContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_light_green));
                mBinding.speaker.setBackground(getResources().getDrawable(R.drawable.speaker_button_state));
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  LoaderCallbacks<List<RoutePreference>>
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public AsyncTaskLoader<List<RoutePreference>> onCreateLoader(int id, Bundle args) {
        // The loader id is shared with onResume and onLoadFinished, and any other id gets no
        // loader.
        if (Application.ROUTE_PREFERENCE_LOADER_ID != id) {
            // Any other id gets a null loader.
            return null;
        }
        Log.d(LOG_TAG, "Initialized NavigationActivity loader");
        // The loader is keyed by the current load id, so the preferences read belong to that load.
        return mConversationManager.createRoutePreferencesLoader(mLoadId);
    }

    /**
     * Rebuilds both lists from scratch. Only the decision "avoid" goes into the avoid list, and
     * every other decision, including null, counts as ignore. Each analysis result is parsed as a
     * DifficultManeuver.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (Application.ROUTE_PREFERENCE_LOADER_ID == loader.getId()) {
            mAvoidManeuvers = new ArrayList<>();
            mIgnoreManeuvers = new ArrayList<>();
            List<RoutePreference> list = (List<RoutePreference>) data;
            Log.d(LOG_TAG, "NavigationActivity loader finished.");
            if (list != null) {
                Log.d(LOG_TAG, "Found preferences: " + list.size());
                for (RoutePreference preference : list) {
                    if ("avoid".equals(preference.getRouteDecision())) {
                        Log.d(LOG_TAG, "Adding avoid maneuver");
                        DifficultManeuver maneuver =
                                mGson.fromJson(preference.getAnalysisResult(), DifficultManeuver.class);
                        mAvoidManeuvers.add(maneuver);
                    } else {
                        Log.d(LOG_TAG, "Adding ignore maneuver");
                        DifficultManeuver maneuver =
                                mGson.fromJson(preference.getAnalysisResult(), DifficultManeuver.class);
                        mIgnoreManeuvers.add(maneuver);
                    }
                }
            } else {
                Log.d(LOG_TAG, "No preferences found.");
            }
        }
    }

    /**
     * Nothing holds the loader's data directly, since onLoadFinished copies it into the two lists.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Not implemented
    }
}
