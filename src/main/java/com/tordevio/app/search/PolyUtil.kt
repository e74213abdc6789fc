/*
 * Turns coordinates into an encoded polyline string, which CorridorWriter sends as routeLine. Each
 * point is scaled by 1e5 and rounded. Only its latitude and then longitude difference from the
 * previous point is written.
 */
package com.tordevio.app.search

import com.here.android.mpa.common.GeoCoordinate

class PolyUtil {
    companion object {

        // Encodes the path as an encoded polyline string (deltas at 1e5 precision)
        fun encode(path: List<GeoCoordinate>): String {
            // Starting from zero means the first point's delta is its full value.
            var lastLat: Long = 0
            var lastLng: Long = 0

            val result = StringBuffer()

            for (point in path) {
                val lat = Math.round(point.latitude * 1e5)
                val lng = Math.round(point.longitude * 1e5)

                val dLat = lat - lastLat
                val dLng = lng - lastLng

                encode(dLat, result)
                encode(dLng, result)

                lastLat = lat
                lastLng = lng
            }
            return result.toString()
        }

        private fun encode(v: Long, result: StringBuffer) {
            var value = v
            // Moves the sign into the low bit. For example, -1 shifted is -2, which inverts to 1,
            // while 1 becomes 2.
            value = if (value < 0) (value shl 1).inv() else value shl 1
            // Writes 5-bit chunks, lowest first, setting 0x20 on every chunk except the last.
            // Adding 63 makes each chunk a printable character, so 2 becomes 65.
            while (value >= 0x20) {
                result.append(Character.toChars(((0x20 or (value and 0x1f).toInt()) + 63).toInt()))
                value = value shr 5
            }
            result.append(Character.toChars((value + 63).toInt()))
        }
    }

}
