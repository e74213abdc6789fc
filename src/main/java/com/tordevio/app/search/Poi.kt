/*
 * Point-of-interest record with address, phone, coordinates, distance and icon URL. Every setter
 * is private, so only code inside this class can assign a value. Outside callers see the
 * properties as read-only, starting at 0 or null.
 */
package com.tordevio.app.search

class Poi {
    var id: Long = 0
        private set
    var name: String? = null
        private set
    var description: String? = null
        private set
    var address: String? = null
        private set
    var city: String? = null
        private set
    var state: String? = null
        private set
    var country: String? = null
        private set
    var zip: String? = null
        private set
    var phone: String? = null
        private set
    var lat: Double = 0.toDouble()
        private set
    var lng: Double = 0.toDouble()
        private set
    var dist: Double = 0.toDouble()
        private set
    var icon_url: String? = null
        private set
}
