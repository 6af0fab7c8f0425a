package com.amazon.weather.data;

parcelable CurrentConditions;
