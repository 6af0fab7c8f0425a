/*
 * A Context subtype carrying the device locale as a plain string, compared and hashed through
 * ModelValues and then through Context. Nothing here parses or checks the string, so "en_US" and
 * "en-US" are different values.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * The locale of the device, such as en_US.
 */
@Documentation("The locale of the device, such as en_US.")
@Shape
@Wrapper
@XmlName("DeviceLocaleContext")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class DeviceLocaleContext extends Context {
  private String locale;

  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  @Override
  public int hashCode() {
    return ModelValues.hash(getLocale()) * 31 + super.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (obj instanceof DeviceLocaleContext && compareTo((DeviceLocaleContext) obj) == 0);
  }

  @Override
  public int compareTo(Context other) {
    if (other == null) {
      // A null argument makes this instance sort first.
      return -1;
    }
    if (other == this) {
      return 0;
    }
    if (!(other instanceof DeviceLocaleContext)) {
      // Any other Context subtype sorts first.
      return 1;
    }
    DeviceLocaleContext that = (DeviceLocaleContext) other;
    // Locales compare as case-sensitive strings, so "en_GB" sorts before "en_US", and a null
    // locale sorts before any locale that is set.
    int result = ModelValues.compare(new Object[] {getLocale()},
        new Object[] {that.getLocale()});
    // Context's comparison decides only between equal locales.
    return result != 0 ? result : super.compareTo(other);
  }
}
