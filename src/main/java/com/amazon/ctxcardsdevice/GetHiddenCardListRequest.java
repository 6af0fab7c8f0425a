package com.amazon.ctxcardsdevice;

import com.amazon.coral.annotation.Documentation;
import com.amazon.coral.annotation.Shape;
import com.amazon.coral.annotation.Wrapper;
import com.amazon.coral.annotation.XmlName;
import com.amazon.coral.annotation.XmlNamespace;

/**
 * Asks the service for the customer's hidden card list; it has no fields.
 */
@Documentation("Asks the service for the customer's hidden card list; it has no fields.")
@Shape
@Wrapper
@XmlName("GetHiddenCardListRequest")
@XmlNamespace("http://internal.amazon.com/coral/com.amazon.ctxcardsdevice/")
public class GetHiddenCardListRequest {
}
