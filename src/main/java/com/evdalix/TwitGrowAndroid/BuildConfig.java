package com.evdalix.TwitGrowAndroid;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
