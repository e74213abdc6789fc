package com.tordevio.app.loads.event;

/**
 * Event posted when every leg of a trip-planner route batch has been analyzed.
 */
public class RouteAnalysisFinishedEvent {
}
