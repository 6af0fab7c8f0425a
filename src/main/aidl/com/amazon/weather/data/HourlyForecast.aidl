package com.amazon.weather.data;

parcelable HourlyForecast;
