// Stand-in for the HERE SDK (com.here.android.mpa), which the Maven registry does not serve.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

public class PlaceLink {
    private final GeoCoordinate mPosition;
    private final String mTitle;
    private final String mVicinity;

    public PlaceLink(GeoCoordinate position, String title, String vicinity) {
        mPosition = position;
        mTitle = title;
        mVicinity = vicinity;
    }

    public GeoCoordinate getPosition() { return mPosition; }
    public String getTitle() { return mTitle; }
    public String getVicinity() { return mVicinity; }
}
