package com.airbnb.lottie.utils;

import com.airbnb.lottie.LottieLogger;

public class Logger {
  /**
   * All four static methods forward to this one shared instance, so replacing it redirects every
   * call.
   */
  private static LottieLogger INSTANCE = new LogcatLogger();

  public static void debug(String message) {
    INSTANCE.debug(message);
  }

  public static void warning(String message) {
    INSTANCE.warning(message);
  }

  public static void debug(String message, Throwable exception) {
    INSTANCE.debug(message, exception);
  }

  public static void warning(String message, Throwable exception) {
    INSTANCE.warning(message, exception);
  }
}
