package com.airbnb.lottie.u210e;

import com.airbnb.lottie.ubb7;

public class u281_2 {
  /**
   * All four static methods forward to this one shared instance, so replacing it redirects every
   * call.
   */
  private static ubb7 ṇ = new u210e_2();

  public static void ṇ(String message) {
    ṇ.ṇ(message);
  }

  public static void ᰝ(String message) {
    ṇ.ᰝ(message);
  }

  public static void ṇ(String message, Throwable exception) {
    ṇ.ṇ(message, exception);
  }

  public static void ᰝ(String message, Throwable exception) {
    ṇ.ᰝ(message, exception);
  }
}
