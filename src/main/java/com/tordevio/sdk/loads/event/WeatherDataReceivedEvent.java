package com.tordevio.sdk.loads.event;

import com.tordevio.sdk.loads.WeatherData;

import java.util.List;

/**
 * Event carrying the weather for a load's stops; the list is null when the request failed.
 */
public class WeatherDataReceivedEvent {

    /**
     * Null means the request failed, which is not the same as an empty list.
     */
    protected List<WeatherData> mWeather;

    public WeatherDataReceivedEvent(List<WeatherData> weather) {
        mWeather = weather;
    }

    public List<WeatherData> getWeather() {
        return mWeather;
    }
}
