// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

public class MapMarker extends MapObject {
    private Image mIcon;
    private GeoCoordinate mCoordinate;
    private String mTitle;
    private String mDescription;
    private PointF mAnchorPoint;

    @Override
    public Type getType() {
        return Type.MARKER;
    }

    public MapMarker setIcon(Image icon) { mIcon = icon; return this; }
    public Image getIcon() { return mIcon; }
    public MapMarker setCoordinate(GeoCoordinate coordinate) { mCoordinate = coordinate; return this; }
    public GeoCoordinate getCoordinate() { return mCoordinate; }
    public MapMarker setTitle(String title) { mTitle = title; return this; }
    public String getTitle() { return mTitle; }
    public MapMarker setDescription(String description) { mDescription = description; return this; }
    public String getDescription() { return mDescription; }
    public MapMarker setAnchorPoint(PointF anchorPoint) { mAnchorPoint = anchorPoint; return this; }
}
