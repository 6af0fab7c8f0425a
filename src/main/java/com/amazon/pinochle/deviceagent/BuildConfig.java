package com.amazon.pinochle.deviceagent;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
