package com.brimelin.holotimer;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
