/*
 * Holds the single value the service returns after a hidden card list update, as a plain bean.
 */
package com.amazon.ctxcardsdevice;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * The sequence number of the hidden card list after the update.
 */
@Documentation("The sequence number of the hidden card list after the update.")
@Shape
@Wrapper
@XmlName("UpdateHiddenCardListResponse")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.ctxcardsdevice/")
public class UpdateHiddenCardListResponse {
  /**
   * A boxed Long, so null means no sequence number was set, which is distinct from zero.
   */
  private Long sequenceNumber;

  public Long getSequenceNumber() {
    return sequenceNumber;
  }

  public void setSequenceNumber(Long sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }
}
