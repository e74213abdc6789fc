/*
 * Companion functions convert the app's LatLng and BannedPolygon types into the mapping SDK's
 * GeoCoordinate and GeoPolygon.
 */
package com.tordevio.app.routing

import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.common.GeoPolygon

class RouteUtil {
    companion object {
        fun convertPolygon(bannedPolygon: BannedPolygon): GeoPolygon {
            val list: MutableList<GeoCoordinate> = mutableListOf()
            // map is used only for its side effect; vertices are copied in order.
            bannedPolygon.polygon.map { list.add(GeoCoordinate(it.lat, it.long)) }
            return GeoPolygon(list)
        }

        fun converCoordinate(latLng: LatLng): GeoCoordinate {
            // lat becomes latitude and long becomes longitude, unchanged.
            return GeoCoordinate(latLng.lat, latLng.long)
        }
    }
}
