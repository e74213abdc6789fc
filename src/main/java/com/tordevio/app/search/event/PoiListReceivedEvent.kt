/*
 * Wraps a received Poi list, which may be null, in one object.
 */
package com.tordevio.app.search.event

import com.tordevio.app.search.Poi

/**
 * Receivers must null-check poiList before using it.
 */
class PoiListReceivedEvent(val poiList: List<Poi>?)
