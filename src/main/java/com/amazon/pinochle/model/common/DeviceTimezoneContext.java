/*
 * A Context subtype carrying the device time zone ID as a plain string, compared and hashed
 * through ModelValues and then through Context's own methods. The string is stored as given and
 * never resolved, so an unknown zone ID is kept as it is.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * The time zone of the device, such as America/Los_Angeles.
 */
@Documentation("The time zone of the device, such as America/Los_Angeles.")
@Shape
@Wrapper
@XmlName("DeviceTimezoneContext")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class DeviceTimezoneContext extends Context {
  private String timezone;

  public String getTimezone() {
    return timezone;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  @Override
  public int hashCode() {
    // A null zone gives ModelValues.hash(null) = 1, so hashCode is 31 plus the Context hash.
    return ModelValues.hash(getTimezone()) * 31 + super.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (obj instanceof DeviceTimezoneContext && compareTo((DeviceTimezoneContext) obj) == 0);
  }

  @Override
  public int compareTo(Context other) {
    if (other == null) {
      return -1;
    }
    if (other == this) {
      return 0;
    }
    if (!(other instanceof DeviceTimezoneContext)) {
      // Any other Context subtype sorts first.
      return 1;
    }
    DeviceTimezoneContext that = (DeviceTimezoneContext) other;
    // Zone IDs compare lexicographically: "America/Chicago" sorts before "America/Los_Angeles",
    // and null sorts before both.
    int result = ModelValues.compare(new Object[] {getTimezone()},
        new Object[] {that.getTimezone()});
    // Ties are passed on to Context's comparison.
    return result != 0 ? result : super.compareTo(other);
  }
}
