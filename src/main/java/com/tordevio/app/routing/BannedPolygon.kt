/*
 * Pairs an optional id with LatLng vertices, parcelable between Android components.
 */
package com.tordevio.app.routing

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class BannedPolygon(
        var id: String?,
        var polygon: List<LatLng>
) : Parcelable
