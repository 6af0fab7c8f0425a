// Stand-in for the device's weather service, another app that this app binds with
// com.amazon.weather.intent.action.BIND_SERVICE. It answers from the places a run or test gives it
// as properties (a file or in code), one group per place:
//   place.N.name, place.N.latitude, place.N.longitude,
//   place.N.condition (a Condition name), place.N.temperature, place.N.high, place.N.low (degrees Celsius),
//   place.N.hourly (comma separated degrees Celsius, one per coming hour).
// A request for coordinates gets the nearest place; its weather is fetched now and valid for an hour.
package standin;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.service.IWeatherService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Reads every place from the properties on each call and takes only keys of the form place.N.name,
 * sorted, as places. The nearest place is found by plain distance in degrees of latitude and
 * longitude. Every answer is stamped with the current time. The locale is ignored, and so is the
 * number of days: the daily forecast always holds today alone. The hourly list is cut to the
 * shorter of hours and the given temperatures, starting at the next full epoch hour, so a call at
 * 10:20 gives 11:00 first. Daytime is any condition whose name lacks the NIGHT_ prefix.
 */
public class WeatherServiceStandIn extends IWeatherService.Stub {
    private static final long HOUR_MS = 3600000L;

    private final Properties mPlaces;

    public WeatherServiceStandIn(Properties places) {
        mPlaces = places;
    }

    private String get(String place, String key) {
        return mPlaces.getProperty("place." + place + "." + key);
    }

    private double number(String place, String key) {
        return Double.parseDouble(get(place, key).trim());
    }

    private Temperature celsius(String place, String key) {
        return new Temperature(number(place, key), Units.CELSIUS);
    }

    private Condition condition(String place) {
        return Condition.valueOf(get(place, "condition").trim());
    }

    private WeatherLocation location(String place) {
        return new WeatherLocation(new WeatherLocationInfo(place, get(place, "name"),
                number(place, "latitude"), number(place, "longitude")));
    }

    @Override
    public List<WeatherLocationInfo> getAutoCompleteLocationInfos(String query, String locale) {
        List<WeatherLocationInfo> infos = new ArrayList<WeatherLocationInfo>();
        for (String place : places()) {
            if (get(place, "name").toLowerCase().contains(String.valueOf(query).toLowerCase())) {
                infos.add(location(place).getInfo());
            }
        }
        return infos;
    }

    @Override
    public WeatherLocation getLocationForLocationInfo(WeatherLocationInfo info, String locale) {
        return get(info.getKey(), "name") == null ? null : location(info.getKey());
    }

    @Override
    public WeatherLocation getLocationForCoordinates(double latitude, double longitude, String locale) {
        String nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String place : places()) {
            double distance = Math.hypot(number(place, "latitude") - latitude, number(place, "longitude") - longitude);
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        return nearest == null ? null : location(nearest);
    }

    @Override
    public CurrentConditions getCurrentConditions(WeatherLocation location, String locale) {
        String place = location.getInfo().getKey();
        long now = System.currentTimeMillis();
        CurrentConditionsDataPoint point = new CurrentConditionsDataPoint();
        point.setWeatherTime(new Date(now));
        point.setCondition(condition(place));
        point.setIsDaytime(!condition(place).name().startsWith("NIGHT_"));
        point.setTemperature(celsius(place, "temperature"));
        return new CurrentConditions(now, now + HOUR_MS, Collections.singletonList(point));
    }

    @Override
    public HourlyForecast getHourlyForecast(WeatherLocation location, String locale, int hours) {
        String place = location.getInfo().getKey();
        long now = System.currentTimeMillis();
        String[] temperatures = get(place, "hourly").split(",");
        List<HourlyForecastDataPoint> points = new ArrayList<HourlyForecastDataPoint>();
        for (int i = 0; i < Math.min(hours, temperatures.length); i++) {
            HourlyForecastDataPoint point = new HourlyForecastDataPoint();
            point.setWeatherTime(new Date(now - now % HOUR_MS + (i + 1) * HOUR_MS));
            point.setCondition(condition(place));
            point.setTemperature(new Temperature(Double.parseDouble(temperatures[i].trim()), Units.CELSIUS));
            points.add(point);
        }
        return new HourlyForecast(now, now + HOUR_MS, points);
    }

    @Override
    public DailyForecast getDailyForecast(WeatherLocation location, String locale, int days) {
        String place = location.getInfo().getKey();
        long now = System.currentTimeMillis();
        DailyForecastDataPoint today = new DailyForecastDataPoint();
        today.setWeatherTime(new Date(now));
        today.setDayCondition(condition(place));
        today.setHighTemperature(celsius(place, "high"));
        today.setLowTemperature(celsius(place, "low"));
        return new DailyForecast(now, now + HOUR_MS, Collections.singletonList(today));
    }

    private List<String> places() {
        List<String> places = new ArrayList<String>();
        for (String key : mPlaces.stringPropertyNames()) {
            if (key.matches("place\\.[^.]+\\.name")) {
                places.add(key.split("\\.")[1]);
            }
        }
        Collections.sort(places);
        return places;
    }
}
