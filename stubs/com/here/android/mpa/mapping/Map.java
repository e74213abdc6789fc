// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
// Holds the view state (centre, zoom, orientation, tilt, objects) and tells transform listeners of
// each change; it draws nothing.
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.IconCategory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class Map {
    public enum Animation {
        BOW, NONE, LINEAR
    }

    public enum Projection {
        MERCATOR, GLOBE
    }

    public enum FleetFeature {
        TRUCK_RESTRICTIONS
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    private final View mView;
    private final List<OnTransformListener> mTransformListeners = new ArrayList<>();
    private final List<MapObject> mMapObjects = new ArrayList<>();
    private GeoCoordinate mCenter;
    private double mZoomLevel;
    private float mOrientation;
    private float mTilt;
    private PointF mTransformCenter;
    private boolean mTrafficInfoVisible;

    Map(View view, GeoCoordinate center) {
        mView = view;
        mCenter = center;
    }

    private void transformed() {
        MapState state = new MapState(mOrientation, mZoomLevel);
        for (OnTransformListener listener : new ArrayList<>(mTransformListeners)) {
            listener.onMapTransformStart();
            listener.onMapTransformEnd(state);
        }
    }

    /**
     * The animation is ignored: the change takes effect at once, and each listener gets the start
     * and end calls back to back, whereas HERE can animate the move.
     */
    public void setCenter(GeoCoordinate center, Animation animation) {
        mCenter = center;
        transformed();
    }

    public void setCenter(GeoCoordinate center, Animation animation, double zoomLevel, float orientation, float tilt) {
        mCenter = center;
        mZoomLevel = zoomLevel;
        mOrientation = orientation;
        mTilt = tilt;
        transformed();
    }

    public GeoCoordinate getCenter() {
        return mCenter;
    }

    public void setZoomLevel(double zoomLevel) {
        mZoomLevel = zoomLevel;
        transformed();
    }

    /** Centres the box; the stand-in has no scale to fit it to, so the zoom level stays. */
    public void zoomTo(GeoBoundingBox box, int width, int height, Animation animation, float orientation) {
        mCenter = box.getCenter();
        mOrientation = orientation;
        transformed();
    }

    public void setOrientation(float orientation) {
        mOrientation = orientation;
        transformed();
    }

    public float getOrientation() {
        return mOrientation;
    }

    public void setTilt(float tilt) {
        mTilt = tilt;
        transformed();
    }

    public float getTilt() {
        return mTilt;
    }

    public int getWidth() {
        return mView.getWidth();
    }

    public int getHeight() {
        return mView.getHeight();
    }

    public void setTransformCenter(PointF center) {
        mTransformCenter = center;
    }

    public PointF getTransformCenter() {
        return mTransformCenter != null ? mTransformCenter : new PointF(getWidth() / 2f, getHeight() / 2f);
    }

    public void addTransformListener(OnTransformListener listener) {
        mTransformListeners.add(listener);
    }

    public boolean addMapObject(MapObject object) {
        return mMapObjects.add(object);
    }

    public boolean removeMapObject(MapObject object) {
        return mMapObjects.remove(object);
    }

    public void setTrafficInfoVisible(boolean visible) {
        mTrafficInfoVisible = visible;
    }

    public boolean isTrafficInfoVisible() {
        return mTrafficInfoVisible;
    }

    // Drawing settings: nothing is drawn.
    public void setProjectionMode(Projection projection) { }
    public void setExtrudedBuildingsVisible(boolean visible) { }
    public void setLandmarksVisible(boolean visible) { }
    public void setCartoMarkersVisible(IconCategory category, boolean visible) { }
    public void setSafetySpotsVisible(boolean visible) { }
    public void setFleetFeaturesVisible(EnumSet<FleetFeature> features) { }
    public void setFadingAnimations(boolean enabled) { }
    public void setMapScheme(String scheme) { }
    public static void setMaximumFps(int fps) { }
    public static void enableMaximumFpsLimit(boolean enabled) { }
}
