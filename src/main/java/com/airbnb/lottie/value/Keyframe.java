package com.airbnb.lottie.value;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {
  private final LottieComposition composition;
  public final T startValue;
  public T endValue;
  public final Interpolator interpolator;

  public final float startFrame;
  public Float endFrame;

  // -3.9876458E6f and 784923401 mark a cached value that has not been computed yet
  private float startValueFloat = -3.9876458E6f;
  private float endValueFloat = -3.9876458E6f;
  private int startValueInt = 784923401;
  private int endValueInt = 784923401;

  /**
   * Float.MIN_VALUE marks startProgress and endProgress as not yet computed; a result that equals
   * it is recomputed on every call.
   */
  private float startProgress = Float.MIN_VALUE;
  private float endProgress = Float.MIN_VALUE;

  public PointF pathCp1;
  public PointF pathCp2;

  public Keyframe(LottieComposition composition, T startValue, T endValue,
                 Interpolator interpolator, float startFrame, Float endFrame) {
    this.pathCp1 = null;
    this.pathCp2 = null;
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * With no composition, getStartProgress() returns 0 and getEndProgress() returns 1, so this
   * keyframe covers the whole range with one value.
   */
  public Keyframe(T value) {
    this.pathCp1 = null;
    this.pathCp2 = null;
    this.composition = null;
    this.startValue = value;
    this.endValue = value;
    this.interpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }

  public float getStartProgress() {
    if (composition == null) {
      return 0f;
    }
    if (startProgress == Float.MIN_VALUE) {
      // Cached after the first call. With startFrame=30, composition.getStartFrame()=0 and
      // composition.getDurationFrames()=60, this gives 0.5.
      startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    }
    if (endProgress == Float.MIN_VALUE) {
      // A null end frame makes the keyframe run to the end, 1.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        float startProgress = getStartProgress();
        float durationFrames = endFrame - startFrame;
        float duration = durationFrames / composition.getDurationFrames();
        endProgress = startProgress + duration;
      }
    }
    return endProgress;
  }

  public boolean isStatic() {
    return interpolator == null;
  }

  public boolean containsProgress(float progress) {
    // The range is half-open: the end progress belongs to the next keyframe.
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  public float getStartValueFloat() {
    if (startValueFloat == -3.9876458E6f) {
      // Throws ClassCastException unless T holds a Float; the int getters below need an Integer in
      // the same way.
      startValueFloat = (Float) this.startValue;
    }
    return startValueFloat;
  }

  public float getEndValueFloat() {
    if (endValueFloat == -3.9876458E6f) {
      endValueFloat = (Float) this.endValue;
    }
    return endValueFloat;
  }

  public int getStartValueInt() {
    if (startValueInt == 784923401) {
      startValueInt = (Integer) this.startValue;
    }
    return startValueInt;
  }

  public int getEndValueInt() {
    if (endValueInt == 784923401) {
      endValueInt = (Integer) this.endValue;
    }
    return endValueInt;
  }

  @Override public String toString() {
    return "Keyframe{" +
        "startValue=" + startValue +
        ", endValue=" + endValue +
        ", startFrame=" + startFrame +
        ", endFrame=" + endFrame +
        ", interpolator=" + interpolator +
        '}';
  }
}
