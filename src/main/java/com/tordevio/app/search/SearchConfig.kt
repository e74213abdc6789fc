/*
 * Parcelable pair of a float radius and SDK search layers, and both are written to the parcel.
 */
package com.tordevio.app.search

import android.os.Parcelable
import com.tordevio.sdk.loads.SearchLayer
import kotlinx.android.parcel.Parcelize

@Parcelize
class SearchConfig(
        var radius: Float,
        var layers: List<SearchLayer>
) : Parcelable
