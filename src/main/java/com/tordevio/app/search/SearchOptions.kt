/*
 * Mutable, parcelable search settings that CorridorWriter reads: an integer radius in miles and a
 * list of layer codes edited in place. addLayer does not check for duplicates, while removeLayer
 * drops every copy of a code.
 */
package com.tordevio.app.search

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class SearchOptions(
        var radius: Int,
        var layers: ArrayList<String>
) : Parcelable {

    fun addLayer(code: String) {
        layers.add(code)
    }

    fun removeLayer(code: String) {
        layers.removeAll { it == code }
    }

    fun containsLayer(code: String): Boolean {
        return layers.contains(code)
    }
}
