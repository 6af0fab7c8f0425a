/*
 * Abstract base holding the fields shared by any piece of user context: device and customer
 * identifiers, a confidence string, and local and GMT timestamps stored as boxed Longs. Subclasses
 * inherit the getters and setters together with the equals, compareTo and hashCode defined here,
 * and those three methods look only at these five fields. equals accepts any Context, so as far as
 * these methods go, instances of two different subclasses with the same five values compare equal.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Required;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * Base type representing any type of context about the user.
 */
@Documentation("Base type representing any type of context about the user.")
@Shape
@Wrapper
@XmlName("Context")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public abstract class Context implements Comparable<Context> {
  private String deviceId;

  private String customerId;

  private String confidence;

  /**
   * Boxed, so an unset timestamp is null rather than 0, and null sorts before any value in
   * compareTo.
   */
  private Long localTime;

  private Long gmtTime;

  /**
   * If the context is device specific then the deviceId will be a
   * part of the context.
   *
   */
  @Documentation("If the context is device specific then the deviceId will be a\n        part of the context.")
  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * The customer ID for whom we want to update the context.
   *
   */
  @Documentation("The customer ID for whom we want to update the context.")
  @Required
  public String getCustomerId() {
    // Nothing in this class enforces the Required marking: the field stays null until set, and
    // both compareTo and hashCode accept a null value here.
    return customerId;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  /**
   * This field describes a hint about how confidence is this par of
   * the context.
   *
   */
  @Documentation("This field describes a hint about how confidence is this par of\n        the context.")
  public String getConfidence() {
    return confidence;
  }

  public void setConfidence(String confidence) {
    this.confidence = confidence;
  }

  /**
   * Local time stamp of when the context was generated.
   *
   */
  @Documentation("Local time stamp of when the context was generated.")
  public Long getLocalTime() {
    return localTime;
  }

  public void setLocalTime(Long localTime) {
    this.localTime = localTime;
  }

  /**
   * GMT time stamp of when the context was generated.
   *
   */
  @Documentation("GMT time stamp of when the context was generated.")
  public Long getGmtTime() {
    return gmtTime;
  }

  public void setGmtTime(Long gmtTime) {
    this.gmtTime = gmtTime;
  }

  /**
   * Sums 1 with each non-null field's hash. Long.hashCode XORs the high and low 32 bits, so a
   * localTime of 5 adds 5 and a Context holding only that field hashes to 6.
   */
  public int hashCode() {
    int result = 1;
    result += (this.getDeviceId() == null ? 0 : this.getDeviceId().hashCode());
    result += (this.getCustomerId() == null ? 0 : this.getCustomerId().hashCode());
    result += (this.getConfidence() == null ? 0 : this.getConfidence().hashCode());
    result += (this.getLocalTime() == null ? 0 : this.getLocalTime().hashCode());
    result += (this.getGmtTime() == null ? 0 : this.getGmtTime().hashCode());
    return result;
  }

  /**
   * True for the same reference or for any Context, of any subclass, for which compareTo returns
   * 0; null and other types give false.
   */
  public boolean equals(Object obj) {
    boolean result = true;
    if (obj != this) {
      if (obj instanceof Context) {
        result = (this.compareTo((Context)obj) == 0);
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Returns -1 for a null argument and 0 for the same reference. Otherwise it compares deviceId,
   * customerId, confidence, localTime and gmtTime in that order and returns the first non-zero
   * result. For example, a context with a null deviceId sorts before one whose deviceId is set,
   * whatever the later fields hold.
   */
  public int compareTo(Context obj) {
    int result;
    if (obj == null) {
        result = -1;
    } else if (obj == this) {
        result = 0;
    } else {
        Context target = (Context) obj;
        // Compare deviceId.
        {
            java.lang.String thisValue = this.getDeviceId();
            java.lang.String thatValue = target.getDeviceId();
            // The reference test lets two nulls or one shared string skip ahead, and a null on
            // only one side decides the order (-1 here, 1 there).
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                if (thisValue instanceof Comparable) {
                    result = ((Comparable) thisValue).compareTo(thatValue);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (!thisValue.equals(thatValue)) {
                        int thisHashCode = thisValue.hashCode();
                        int thatHashCode = thatValue.hashCode();
                        if (thisHashCode < thatHashCode) {
                            return -1;
                        } else if (thisHashCode > thatHashCode) {
                            return 1;
                        }
                    }
                }
            }
        }
        // Compare customerId.
        {
            java.lang.String thisValue = this.getCustomerId();
            java.lang.String thatValue = target.getCustomerId();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                if (thisValue instanceof Comparable) {
                    result = ((Comparable) thisValue).compareTo(thatValue);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (!thisValue.equals(thatValue)) {
                        int thisHashCode = thisValue.hashCode();
                        int thatHashCode = thatValue.hashCode();
                        if (thisHashCode < thatHashCode) {
                            return -1;
                        } else if (thisHashCode > thatHashCode) {
                            return 1;
                        }
                    }
                }
            }
        }
        // Compare confidence.
        {
            java.lang.String thisValue = this.getConfidence();
            java.lang.String thatValue = target.getConfidence();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                if (thisValue instanceof Comparable) {
                    result = ((Comparable) thisValue).compareTo(thatValue);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (!thisValue.equals(thatValue)) {
                        int thisHashCode = thisValue.hashCode();
                        int thatHashCode = thatValue.hashCode();
                        if (thisHashCode < thatHashCode) {
                            return -1;
                        } else if (thisHashCode > thatHashCode) {
                            return 1;
                        }
                    }
                }
            }
        }
        // Compare localTime.
        {
            java.lang.Long thisValue = this.getLocalTime();
            java.lang.Long thatValue = target.getLocalTime();
            // For boxed Longs this tests references: two null timestamps skip ahead, while
            // distinct Long objects holding the same value go on to compareTo, which returns 0 for
            // them.
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                // Long.compareTo orders numerically, so a localTime of 100 against one of 200
                // returns -1 and ends the comparison before gmtTime is read.
                if (thisValue instanceof Comparable) {
                    result = ((Comparable) thisValue).compareTo(thatValue);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (!thisValue.equals(thatValue)) {
                        int thisHashCode = thisValue.hashCode();
                        int thatHashCode = thatValue.hashCode();
                        if (thisHashCode < thatHashCode) {
                            return -1;
                        } else if (thisHashCode > thatHashCode) {
                            return 1;
                        }
                    }
                }
            }
        }
        // Compare gmtTime.
        {
            java.lang.Long thisValue = this.getGmtTime();
            java.lang.Long thatValue = target.getGmtTime();
            if (thisValue != thatValue) {
                if (thisValue == null) {
                    return -1;
                }
                if (thatValue == null) {
                    return 1;
                }
                if (thisValue instanceof Comparable) {
                    result = ((Comparable) thisValue).compareTo(thatValue);
                    if (result != 0) {
                        return result;
                    }
                } else {
                    if (!thisValue.equals(thatValue)) {
                        int thisHashCode = thisValue.hashCode();
                        int thatHashCode = thatValue.hashCode();
                        if (thisHashCode < thatHashCode) {
                            return -1;
                        } else if (thisHashCode > thatHashCode) {
                            return 1;
                        }
                    }
                }
            }
        }
        // Reached only when all five fields matched, so the two contexts compare equal and equals
        // reports true.
        result = 0;
    }
    return result;
  }
}
