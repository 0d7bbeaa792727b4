package com.airbnb.lottie.utils;

import android.util.Log;

import com.airbnb.lottie.LottieLogger;

/**
 * The default logger: debug goes to Log.d and warning to Log.w, under one tag.
 */
public class LogcatLogger implements LottieLogger {
  private static final String TAG = "LOTTIE";

  public void debug(String message) {
    debug(message, null);
  }

  public void warning(String message) {
    warning(message, null);
  }

  public void debug(String message, Throwable exception) {
    Log.d(TAG, message, exception);
  }

  public void warning(String message, Throwable exception) {
    Log.w(TAG, message, exception);
  }
}
