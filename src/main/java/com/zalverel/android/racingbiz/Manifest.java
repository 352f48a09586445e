package com.zalverel.android.racingbiz;

/**
 * C2D_MESSAGE is the push-message permission, prefixed with the application id.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive messages in com.google.android.c2dm.
     */
    public static final String C2D_MESSAGE = "zalverel.android.racingbiz.permission.C2D_MESSAGE";
  }
}
