package com.airbnb.lottie.u281;

/**
 * Produces a value of type T from one filled frame-info holder.
 */
public interface u1ffc<T> {
  T ṇ(u1c1d_2<T> frameInfo);
}
