package com.airbnb.lottie.value;

/**
 * Produces a value of type T from one filled frame-info holder.
 */
public interface SimpleLottieValueCallback<T> {
  T getValue(LottieFrameInfo<T> frameInfo);
}
