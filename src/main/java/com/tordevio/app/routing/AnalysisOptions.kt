/*
 * Holds a replaceable list of maneuver id strings used as analysis settings.
 */
package com.tordevio.app.routing

class AnalysisOptions(
        var ignoredManeuverIds: List<String>
)
