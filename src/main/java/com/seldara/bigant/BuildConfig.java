package com.seldara.bigant;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
