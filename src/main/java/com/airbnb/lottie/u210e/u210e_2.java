package com.airbnb.lottie.u210e;

import android.util.Log;

import com.airbnb.lottie.ubb7;

/**
 * The default logger: ṇ goes to Log.d and ᰝ to Log.w, under one tag.
 */
public class u210e_2 implements ubb7 {
  private static final String TAG = "LOTTIE";

  public void ṇ(String message) {
    ṇ(message, null);
  }

  public void ᰝ(String message) {
    ᰝ(message, null);
  }

  public void ṇ(String message, Throwable exception) {
    Log.d(TAG, message, exception);
  }

  public void ᰝ(String message, Throwable exception) {
    Log.w(TAG, message, exception);
  }
}
