/*
 * Holds the custom permission strings: PinochleBroadcaster sends every broadcast with
 * PINOCHLE_ACCESS, so only receivers holding it get them.
 */
package com.amazon.pinochle.deviceagent;

public final class Manifest {
 public static final class permission {
  /**
   * Permission required of Pinochle API clients; broadcasts from the device agent are sent with it.
   */
  public static final String PINOCHLE_ACCESS="com.amazon.pinochle.client.PINOCHLE_ACCESS";
 
  /**
   * Permission for the device agent to receive ADM messages.
   */
   public static final String RECEIVE_ADM_MESSAGE="com.amazon.pinochle.deviceagent.permission.RECEIVE_ADM_MESSAGE";
 }
}
