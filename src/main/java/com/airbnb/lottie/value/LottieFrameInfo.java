package com.airbnb.lottie.value;

public class LottieFrameInfo<T> {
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
  public LottieFrameInfo<T> set(float startFrame, float endFrame,
                     T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    this.ṇ = startFrame;
    this.ᰝ = endFrame;
    this.ℎ = startValue;
    this.ʁ = endValue;
    this.ῼ = linearKeyframeProgress;
    this.ᡍ = interpolatedKeyframeProgress;
    this.ᜨ = overallProgress;
    return this;
  }
}
