/*
 * A standalone value type that pairs a producer id with its localized title and description maps.
 * hashCode, compareTo and equals all use the same three fields in the same order through
 * ModelValues: the id decides first, then the title, then the description.
 */
package com.amazon.pinochle.model.common;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

import java.util.Map;

/**
 * Represents a producer and a displayable description of that producer.
 */
@Documentation("Represents a producer and a displayable description of that producer.")
@Shape
@Wrapper
@XmlName("Producer")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.pinochle.model.common/")
public class Producer implements Comparable<Producer> {
  private String producerId;

  /**
   * Title and description map a locale string such as en_US to the text shown for it.
   */
  private Map<String, String> producerTitle;

  /**
   * Has the same locale-to-text shape as producerTitle.
   */
  private Map<String, String> producerDesc;

  public String getProducerId() {
    return producerId;
  }

  public void setProducerId(String producerId) {
    this.producerId = producerId;
  }

  public Map<String, String> getProducerTitle() {
    return producerTitle;
  }

  public void setProducerTitle(Map<String, String> producerTitle) {
    this.producerTitle = producerTitle;
  }

  public Map<String, String> getProducerDesc() {
    return producerDesc;
  }

  public void setProducerDesc(Map<String, String> producerDesc) {
    this.producerDesc = producerDesc;
  }

  @Override
  public int hashCode() {
    // The hashes are summed, so swapping which map is the title and which is the description gives
    // the same hash.
    return ModelValues.hash(getProducerId(), getProducerTitle(), getProducerDesc());
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this || (obj instanceof Producer && compareTo((Producer) obj) == 0);
  }

  public int compareTo(Producer other) {
    if (other == null) {
      // A null argument makes this producer sort first.
      return -1;
    }
    if (other == this) {
      return 0;
    }
    // Ids compare as strings, so "calendar" sorts before "weather" however their maps differ. The
    // maps are not Comparable, so they are ordered by equals and then by hashCode, and only when
    // the ids tie.
    return ModelValues.compare(new Object[] {getProducerId(), getProducerTitle(), getProducerDesc()},
        new Object[] {other.getProducerId(), other.getProducerTitle(), other.getProducerDesc()});
  }
}
