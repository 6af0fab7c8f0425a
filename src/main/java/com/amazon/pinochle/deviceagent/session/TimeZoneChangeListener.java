package com.amazon.pinochle.deviceagent.session;

import java.util.TimeZone;

/**
 * Classes that implement this interface can be registered with a TimeZoneManager
 * to be notified of when the system time zone changes.
 */
public interface TimeZoneChangeListener {
    /**
     * This method will be invoked when the time zone changes on the system.
     * @param newTimeZone The newly selected time zone.
     */
    void onTimeZoneChanged(final TimeZone newTimeZone);
}
