/*
 * Collects the intent action strings that card clients, producers and the device agent share,
 * grouped into client events and agent commands. The outer class and both nested holders have
 * private constructors, so they serve only as namespaces for constants. Intents are matched by
 * exact string, so every side must use identical values.
 */
package com.amazon.device.context;

/**
 * The intent actions that card clients and producers share with the device agent.
 */
public final class ContextCardPrivateConstants {

    private ContextCardPrivateConstants() {
    }

    /**
     * Broadcasts from the card clients, sent with the client access permission.
     */
    public static final class Event {
        public static final String ON_FOREGROUND = "com.amazon.pinochle.api.ON_FOREGROUND";
        public static final String ON_BACKGROUND = "com.amazon.pinochle.api.ON_BACKGROUND";
        public static final String ON_MORE_CARDS = "com.amazon.pinochle.api.ON_MORE_CARDS";
        public static final String ON_VIEW_OPEN = "com.amazon.pinochle.api.ON_VIEW_OPEN";

        private Event() {
        }
    }

    /**
     * Commands to the device agent's LocalProviderService.
     */
    public static final class Action {
        public static final String ADD_UPDATE_CARDS = "com.amazon.pinochle.api.ADD_UPDATE_CARDS";
        public static final String REPLACE_ALL_CARDS = "com.amazon.pinochle.api.REPLACE_ALL_CARDS";
        public static final String DELETE_CARDS = "com.amazon.pinochle.api.DELETE_CARDS";
        public static final String DISMISS_CARDS = "com.amazon.pinochle.api.DISMISS_CARDS";

        private Action() {
        }
    }
}
