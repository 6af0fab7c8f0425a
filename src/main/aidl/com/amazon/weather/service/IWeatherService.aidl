package com.amazon.weather.service;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;

/**
 * The device's weather service, bound with com.amazon.weather.intent.action.BIND_SERVICE.
 */
interface IWeatherService {
    List<WeatherLocationInfo> getAutoCompleteLocationInfos(String query, String locale);

    WeatherLocation getLocationForLocationInfo(in WeatherLocationInfo info, String locale);

    WeatherLocation getLocationForCoordinates(double latitude, double longitude, String locale);

    CurrentConditions getCurrentConditions(in WeatherLocation location, String locale);

    HourlyForecast getHourlyForecast(in WeatherLocation location, String locale, int hours);

    DailyForecast getDailyForecast(in WeatherLocation location, String locale, int days);
}
