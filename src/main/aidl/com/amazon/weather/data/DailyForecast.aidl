package com.amazon.weather.data;

parcelable DailyForecast;
