/*
 * Holds a latitude and longitude pair as doubles, parcelable between components.
 */
package com.tordevio.app.routing

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class LatLng(
        var lat: Double,
        var long: Double
) : Parcelable
