package com.tordevio.app.loads.event;

/**
 * Event asking for the weather of the shown stops to be fetched again.
 */
public class RequestWeatherEvent {
}
