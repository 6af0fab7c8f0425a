/*
 * Names the content provider authority and the URI through which the customer's context is read,
 * with the context types it holds. The class only defines constants and cannot be instantiated.
 */
package com.amazon.device.context;

import android.net.Uri;

/**
 * Where the device agent publishes the customer's current context to other apps.
 */
public final class CustomerContextContract {

    /**
     * The content URI below is built from this authority.
     */
    public static final String AUTHORITY = "com.amazon.device.context.customercontext";

    public static final Uri CUSTOMER_CONTEXT_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/customer_context");

    /**
     * The kinds of context kept, one row each.
     */
    public enum ContextType {
        LOCATION
    }

    private CustomerContextContract() {
    }
}
