package com.airbnb.lottie.u281;

public class u1c1d_2<T> {
  private float ṇ;
  private float ᰝ;
  private T ℎ;
  private T ʁ;
  private float ῼ;
  private float ᡍ;
  private float ᜨ;
  /**
   * Overwrites every field and returns this same instance, so one holder can be refilled per call
   * instead of allocating a new one.
   */
  public u1c1d_2<T> ṇ(float startFrame, float endFrame,
                     T startValue, T endValue, float startProgress, float endProgress, float progress) {
    this.ṇ = startFrame;
    this.ᰝ = endFrame;
    this.ℎ = startValue;
    this.ʁ = endValue;
    this.ῼ = startProgress;
    this.ᡍ = endProgress;
    this.ᜨ = progress;
    return this;
  }
}
