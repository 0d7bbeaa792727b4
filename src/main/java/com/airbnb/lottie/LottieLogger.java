package com.airbnb.lottie;

/**
 * Logger contract: debug writes a debug message, warning a warning, each with or without a Throwable.
 */
public interface LottieLogger {
  void debug(String message);

  void warning(String message);

  void debug(String message, Throwable exception);

  void warning(String message, Throwable exception);
}
