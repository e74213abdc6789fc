/*
 * Bundles a route's origin and destination, converted from HERE GeoCoordinates into the SDK
 * Coordinate type by latitude and longitude, with the navigation options and a map version string.
 */
package com.tordevio.app.navigation;

import com.tordevio.sdk.loads.Coordinate;
import com.here.android.mpa.common.GeoCoordinate;

public class NavigationRoute {
  public Coordinate mOrigin;
  public Coordinate mDestination;
  public NavigationOptions mOptions;
  public String mMapVersion;

  public NavigationRoute(GeoCoordinate origin, GeoCoordinate destination,
                         NavigationOptions options, String mapVersion) {
    mOrigin = new Coordinate(origin.getLatitude(), origin.getLongitude());
    mDestination = new Coordinate(destination.getLatitude(), destination.getLongitude());
    // Options are stored by reference, so later edits to that NavigationOptions instance show up
    // here.
    mOptions = options;
    mMapVersion = mapVersion;
  }
}
