/*
 * Parcelable search layer. Because selected is declared outside the constructor, Parcelize leaves
 * it out, and it reads back as false.
 */
package com.tordevio.app.search

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class Layer(var label: String, var iconUrl: String, var code: String) : Parcelable {
    var selected: Boolean = false
}
