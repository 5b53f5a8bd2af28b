/*
 * Parsed weather nests three levels: status and error at the top, then WeatherSum with the city
 * and PM2.5, then one DayWeather per day. Everything except error arrives as text, so temperatures
 * and PM2.5 are not numbers here.
 */
package com.quamevia.alding2.entity;

import java.util.List;

// A weather record: the city, PM2.5 and today plus the next days.
public class WeatherDataJson {
    private String status;
    private int error;
    private WeatherSum weatherSum;

    public String getStatus() {
        return status;
    }

    public int getError() {
        return error;
    }

    public WeatherSum getWeatherSum() {
        return weatherSum;
    }

    public static class WeatherSum {
        private String currentCity;
        private String pm25;
        private List<DayWeather> weatherData;

        public String getCurrentCity() {
            return currentCity;
        }

        /**
         * The getter keeps the lowercase getpm25 spelling, and callers must use that exact name.
         */
        public String getpm25() {
            return pm25;
        }

        public List<DayWeather> getWeatherData() {
            return weatherData;
        }
    }

    /**
     * Each day's date, weather, temperature and wind are kept unparsed, as the text sent.
     */
    public static class DayWeather {
        private String date;
        private String weather;
        private String temperature;
        private String wind;

        public String getDate() {
            return date;
        }

        public String getWeather() {
            return weather;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getWind() {
            return wind;
        }
    }
}
