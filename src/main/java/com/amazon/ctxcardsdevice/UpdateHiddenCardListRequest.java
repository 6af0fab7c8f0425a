/*
 * Carries the hidden states a device sends for an update, as a plain bean with a single list. The
 * setter keeps the caller's list object, so a list changed after it is set changes the request
 * too.
 */
package com.amazon.ctxcardsdevice;

import com.amazon.pinochle.model.common.HiddenCardInfo;
import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

import java.util.List;

/**
 * Hidden states of card types that changed on the device.
 */
@Documentation("Hidden states of card types that changed on the device.")
@Shape
@Wrapper
@XmlName("UpdateHiddenCardListRequest")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.ctxcardsdevice/")
public class UpdateHiddenCardListRequest {
  /**
   * Null until set. Nothing here rejects an empty list, null entries or repeated entries.
   */
  private List<HiddenCardInfo> hiddenCardList;

  public List<HiddenCardInfo> getHiddenCardList() {
    return hiddenCardList;
  }

  public void setHiddenCardList(List<HiddenCardInfo> hiddenCardList) {
    this.hiddenCardList = hiddenCardList;
  }
}
