/*
 * A Context subtype holding one nullable Boolean that says whether location reporting is enabled.
 * Equality, hashing and ordering are built on ModelValues first and then on Context's own
 * comparison.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * Whether the customer lets the device report its location.
 */
@Documentation("Whether the customer lets the device report its location.")
@Shape
@Wrapper
@XmlName("DeviceELSContext")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class DeviceELSContext extends Context {
  /**
   * Boxed, so an unset value (null) is distinct from false; a caller that unboxes it without
   * checking for null gets a NullPointerException.
   */
  private Boolean elsEnabled;

  public Boolean isElsEnabled() {
    return elsEnabled;
  }

  public void setElsEnabled(Boolean elsEnabled) {
    this.elsEnabled = elsEnabled;
  }

  @Override
  public int hashCode() {
    // Boolean.TRUE hashes to 1231, so an enabled flag gives (1 + 1231) * 31 = 38192 plus the
    // Context hash.
    return ModelValues.hash(isElsEnabled()) * 31 + super.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (obj instanceof DeviceELSContext && compareTo((DeviceELSContext) obj) == 0);
  }

  @Override
  public int compareTo(Context other) {
    if (other == null) {
      return -1;
    }
    if (other == this) {
      return 0;
    }
    if (!(other instanceof DeviceELSContext)) {
      // Any other Context subtype sorts first.
      return 1;
    }
    DeviceELSContext that = (DeviceELSContext) other;
    // Boolean order puts false before true, and null sorts before both.
    int result = ModelValues.compare(new Object[] {isElsEnabled()},
        new Object[] {that.isElsEnabled()});
    // Context's comparison decides only when the flags match.
    return result != 0 ? result : super.compareTo(other);
  }
}
