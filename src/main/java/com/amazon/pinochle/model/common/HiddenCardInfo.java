/*
 * A standalone value type that records whether one card type of one producer is shown or hidden,
 * with GMT and local timestamps. All five fields go through values() in one fixed order, and both
 * hashCode and compareTo use it. Sorting is therefore by producer, then type, then status, then
 * the two times. equals means compareTo returns 0.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.EnumValues;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * The hidden state of one card type of one producer, as the device and the cloud keep it.
 */
@Documentation("The hidden state of one card type of one producer.")
@Shape
@Wrapper
@XmlName("HiddenCardInfo")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class HiddenCardInfo implements Comparable<HiddenCardInfo> {
  private String cardProducer;

  private String cardType;

  private String hiddenStatus;

  private Long gmtTime;

  private Long localTime;

  public String getCardProducer() {
    return cardProducer;
  }

  public void setCardProducer(String cardProducer) {
    this.cardProducer = cardProducer;
  }

  public String getCardType() {
    return cardType;
  }

  public void setCardType(String cardType) {
    this.cardType = cardType;
  }

  @EnumValues(value = {"SHOWN", "HIDDEN", "SHOWN_SETTINGS", "HIDDEN_SETTINGS", "HIDDEN_PARENTAL_CONTROL"})
  public String getHiddenStatus() {
    return hiddenStatus;
  }

  public void setHiddenStatus(String hiddenStatus) {
    this.hiddenStatus = hiddenStatus;
  }

  public Long getGmtTime() {
    return gmtTime;
  }

  public void setGmtTime(Long gmtTime) {
    this.gmtTime = gmtTime;
  }

  public Long getLocalTime() {
    return localTime;
  }

  public void setLocalTime(Long localTime) {
    this.localTime = localTime;
  }

  private Object[] values() {
    // A new field must be added here too, because hashCode and compareTo both read this array and
    // the position of a field decides its precedence when sorting.
    return new Object[] {getCardProducer(), getCardType(), getHiddenStatus(), getGmtTime(), getLocalTime()};
  }

  @Override
  public int hashCode() {
    // Sums the five hashes plus 1, so an instance whose fields are all null hashes to 1.
    return ModelValues.hash(values());
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (obj instanceof HiddenCardInfo && compareTo((HiddenCardInfo) obj) == 0);
  }

  public int compareTo(HiddenCardInfo other) {
    if (other == null) {
      return -1;
    }
    // Example: producer "news" sorts before "weather" whatever the other fields hold, and a null
    // producer sorts before both.
    return other == this ? 0 : ModelValues.compare(values(), other.values());
  }

  @Override
  public String toString() {
    // Prints producer, type and status only, for example "weather/daily HIDDEN", with "null" for
    // any part that is unset; the times are left out.
    return cardProducer + "/" + cardType + " " + hiddenStatus;
  }
}
