/*
 * Enumerates the device features that the capability manager detects and checks.
 */
package com.amazon.pinochle.deviceagent.capability;

public enum DeviceCapability {
    LOCATION,
    VOICE,
    SMS;
}
