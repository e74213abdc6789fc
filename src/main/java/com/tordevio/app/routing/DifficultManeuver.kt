/*
 * Describes a maneuver with optional position, banned polygons and street view link, parcelable
 * via its constructor properties.
 */
package com.tordevio.app.routing

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class DifficultManeuver(
        var id: String?,
        var code: String?,
        var description: String?,
        var position: LatLng?,
        var bannedPolygons: List<BannedPolygon>?,
        var streetViewUrl: String?
) : Parcelable {

    /**
     * Declared outside the constructor, so Parcelize does not write it; unparceled copies start at
     * 0.
     */
    var leg: Int = 0

    enum class Type { VIEW, AVOID, IGNORE }

    override fun equals(other: Any?): Boolean{
        other as DifficultManeuver
        // Equality uses id alone, so two maneuvers with null ids compare equal.
        if(this.id == other.id) return true
        return false
    }

}
