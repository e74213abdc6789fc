package com.tordevio.app.navigation.event;

/**
 * Event posted when the route evaluator has finished analysing the navigation route.
 */
public class NavigationRouteAnalysisFinishedEvent {
}
