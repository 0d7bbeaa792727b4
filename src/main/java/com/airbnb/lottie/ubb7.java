package com.airbnb.lottie;

/**
 * Logger contract: ṇ writes a debug message, ᰝ a warning, each with or without a Throwable.
 */
public interface ubb7 {
  void ṇ(String message);

  void ᰝ(String message);

  void ṇ(String message, Throwable exception);

  void ᰝ(String message, Throwable exception);
}
