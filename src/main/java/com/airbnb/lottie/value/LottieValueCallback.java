package com.airbnb.lottie.value;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class LottieValueCallback<T> {

  protected T value = null;
  private final LottieFrameInfo<T> frameInfo = new LottieFrameInfo<>();

  private BaseKeyframeAnimation<?, ?> animation;

  public LottieValueCallback() {
  }

  public LottieValueCallback(T value) {
    this.value = value;
  }

  /**
   * The default ignores frameInfo and returns the fixed value, which is null after the no-arg
   * constructor.
   */
  public T getValue(LottieFrameInfo<T> frameInfo) {
    return value;
  }

  /**
   * Refills the single frameInfo holder on every call instead of allocating one.
   */
  public final T getValueInternal(float startFrame, float endFrame,
                   T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    return getValue(frameInfo.set(startFrame, endFrame, startValue, endValue,
        linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
  }

  public final void setAnimation(BaseKeyframeAnimation<?, ?> animation) {
    this.animation = animation;
  }
}
