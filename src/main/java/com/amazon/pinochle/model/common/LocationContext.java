/*
 * A Context subtype holding one location fix: latitude, longitude, accuracy, altitude, bearing,
 * provider, speed and time. All eight are boxed, so each can be unset. hashCode and compareTo walk
 * the same eight fields in the same order through ModelValues and then defer to Context, and
 * equals means compareTo returns 0. Values are stored as given with no range checks, so any
 * double, including an out-of-range coordinate, is kept.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * A location fix of the device.
 */
@Documentation("A location fix of the device.")
@Shape
@Wrapper
@XmlName("LocationContext")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class LocationContext extends Context {
  /**
   * Null means no value was set; ModelValues sorts a fix without this field before one that has
   * it.
   */
  private Double latitude;

  private Double longitude;

  private Float accuracy;

  private Double altitude;

  private Float bearing;

  private String provider;

  private Float speed;

  private Long time;

  public Double getLatitude() {
    return latitude;
  }

  public void setLatitude(Double latitude) {
    this.latitude = latitude;
  }

  public Double getLongitude() {
    return longitude;
  }

  public void setLongitude(Double longitude) {
    this.longitude = longitude;
  }

  public Float getAccuracy() {
    return accuracy;
  }

  public void setAccuracy(Float accuracy) {
    this.accuracy = accuracy;
  }

  public Double getAltitude() {
    return altitude;
  }

  public void setAltitude(Double altitude) {
    this.altitude = altitude;
  }

  public Float getBearing() {
    return bearing;
  }

  public void setBearing(Float bearing) {
    this.bearing = bearing;
  }

  public String getProvider() {
    return provider;
  }

  public void setProvider(String provider) {
    this.provider = provider;
  }

  public Float getSpeed() {
    return speed;
  }

  public void setSpeed(Float speed) {
    this.speed = speed;
  }

  public Long getTime() {
    return time;
  }

  public void setTime(Long time) {
    this.time = time;
  }

  @Override
  public int hashCode() {
    // The eight field hashes are summed with 1, multiplied by 31, and the Context hash is added.
    // Reordering the fields here does not change the hash, but reordering them in compareTo
    // changes the sort order.
    return ModelValues.hash(getLatitude(), getLongitude(), getAccuracy(), getAltitude(), getBearing(), getProvider(), getSpeed(), getTime()) * 31 + super.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (obj instanceof LocationContext && compareTo((LocationContext) obj) == 0);
  }

  @Override
  public int compareTo(Context other) {
    if (other == null) {
      // A null argument makes this fix sort first.
      return -1;
    }
    if (other == this) {
      return 0;
    }
    if (!(other instanceof LocationContext)) {
      // Any other Context subtype sorts first.
      return 1;
    }
    LocationContext that = (LocationContext) other;
    // Latitude decides first, then longitude, and so on. For example, equal latitudes with
    // longitudes -122.1 and -122.0 give -1. Double and Float follow their own compareTo, which
    // puts -0.0 before 0.0 and NaN after every number.
    int result = ModelValues.compare(new Object[] {getLatitude(), getLongitude(), getAccuracy(), getAltitude(), getBearing(), getProvider(), getSpeed(), getTime()},
        new Object[] {that.getLatitude(), that.getLongitude(), that.getAccuracy(), that.getAltitude(), that.getBearing(), that.getProvider(), that.getSpeed(), that.getTime()});
    // Context's comparison is reached only when all eight fields tie.
    return result != 0 ? result : super.compareTo(other);
  }
}
