/*
 * Builds the JSON body for a route-corridor search. It merges the shape points of the given
 * routes, encodes them with PolyUtil.encode, and writes the load reference, radius in meters,
 * layer codes, route ids and encoded line into a string. The routes list must not be empty.
 */
package com.tordevio.app.search

import android.util.JsonWriter
import android.util.Log
import com.tordevio.sdk.util.Strings
import com.here.android.mpa.common.GeoCoordinate
import com.here.android.mpa.routing.Route
import java.io.IOException
import java.io.StringWriter

object CorridorWriter {
    private val LOG_TAG = javaClass.canonicalName
    /**
     * Meters per mile. For example, a radius of 5 becomes 5 * 1609.34 = 8046.7, which toInt
     * truncates to 8046.
     */
    private var MILES_TO_METERS = 1609.34f

    fun toJson(routes: List<Route>, routeIds: List<String>, options: SearchOptions, loadId: String): String {
        val writer = StringWriter()
        val jw = JsonWriter(writer)

        // With several routes, all their shape points are joined into one line
        val geo = if (routes.size > 1) {
            // The routes are concatenated in list order, so the last point of one route is joined
            // straight to the first point of the next.
            val geo = ArrayList<GeoCoordinate>()
            for (route in routes) {
                geo.addAll(route.routeGeometry)
            }
            geo
        } else {
            // A single route's geometry is used as is, and an empty list throws here.
            routes[0].routeGeometry
        }
        Log.d(LOG_TAG, "Number of shape points: ${geo.size}")

        val geoString = PolyUtil.encode(geo)

        Log.d(LOG_TAG, "Size of shape: ${geoString.toByteArray().size}")
        Log.d(LOG_TAG, "Radius: ${options.radius}, Layers: ${Strings.join(options.layers)}")

        try {
            jw.apply {
                beginObject()
                name("loadReference").value(loadId)
                // Radius is given in miles and sent in meters
                name("radius").value((options.radius * MILES_TO_METERS).toInt().toLong())
                name("searchLayers")
                beginArray()
                for (layer in options.layers) {
                    value(layer)
                }
                endArray()
                name("routeIds")
                beginArray()
                for (routeId in routeIds) {
                    value(routeId)
                }
                endArray()
                name("routeLine").value(geoString)
                endObject()
            }

        } catch (e: IOException) {
            // On failure, the trace is printed and whatever JSON was already written is still
            // returned.
            e.printStackTrace()
        }

        return writer.toString()
    }

}
