/*
 * Holds one frame's keyframe interval, the start and end values bounding it, and three progress
 * fractions, all replaced together by set.
 */
package com.airbnb.lottie.value;

public class LottieFrameInfo<T> {
  private float startFrame;
  private float endFrame;
  private T startValue;
  private T endValue;
  private float linearKeyframeProgress;
  private float interpolatedKeyframeProgress;
  private float overallProgress;
  /**
   * Overwrites every field and returns this same instance so calls can be chained; no argument is
   * checked.
   */
  public LottieFrameInfo<T> set(float startFrame, float endFrame,
                     T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.startValue = startValue;
    this.endValue = endValue;
    this.linearKeyframeProgress = linearKeyframeProgress;
    this.interpolatedKeyframeProgress = interpolatedKeyframeProgress;
    this.overallProgress = overallProgress;
    return this;
  }
}
