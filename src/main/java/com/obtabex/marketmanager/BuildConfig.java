package com.obtabex.marketmanager;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
