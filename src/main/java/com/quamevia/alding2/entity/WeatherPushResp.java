/*
 * KernelService parses LOCATION_WEATHER pushes into this and passes it whole to
 * WeatherFragment.handler as what 1.
 */
package com.quamevia.alding2.entity;

// Pushed weather (opStatus 1 = ok).
public class WeatherPushResp {
    private int opStatus;
    private WeatherDataJson weatherData;

    public int getOpStatus() {
        return opStatus;
    }

    public WeatherDataJson getWeatherData() {
        return weatherData;
    }
}
