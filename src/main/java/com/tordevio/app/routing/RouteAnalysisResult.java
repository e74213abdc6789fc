/*
 * Holds one leg's routing request and its analysis outcome as public fields that routing code, the
 * analyzer and the evaluator read and write directly. The constructor stamps requestedAt and
 * setResults stamps generatedAt, so the two dates bracket the routing call.
 */
package com.tordevio.app.routing;

import com.tordevio.sdk.loads.Load;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.util.Date;
import java.util.List;

public class RouteAnalysisResult {
    /**
     * Stays false unless the rule script sets it or the leg has no route result.
     */
    public boolean allow = false;
    public String warningMessage;
    public String ttsMessage;
    public RoutingError routingError;
    public List<DifficultManeuver> avoidedManeuvers;
    public List<DifficultManeuver> ignoredManeuvers;

    public List<DifficultManeuver> difficultManeuvers;
    public RoutePlan routePlan;
    public RouteResult routeResult;
    public Load load;
    
    public String serializedRoute;
    public String routeId;
    public String batchUuid;

    public Long stopNumber;
    public AnalysisOptions options;

    public Boolean isTrafficRerouteIgnored;
    public Boolean isReroute;

    public Date requestedAt;
    public Date generatedAt;

    public RouteAnalysisResult() {
        requestedAt = new Date();
    }

    public void setResults(RoutingError err, RouteResult route) {
        this.routeResult = route;
        this.routingError = err;
        this.generatedAt = new Date();
    }
}
