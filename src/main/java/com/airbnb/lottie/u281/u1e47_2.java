package com.airbnb.lottie.u281;

import android.graphics.PointF;
import android.view.animation.Interpolator;

public class u1e47_2<T> {
  private final com.airbnb.lottie.u281_2 ᇘ;
  public final T ṇ;
  public T ᰝ;
  public final Interpolator ℎ;

  public final float ʁ;
  public Float ῼ;

  // -3.9876458E6f and 784923401 mark a cached value that has not been computed yet
  private float ஷ = -3.9876458E6f;
  private float ᲀ = -3.9876458E6f;
  private int ሚ = 784923401;
  private int ᓺ = 784923401;

  /**
   * Float.MIN_VALUE marks Ꮅ and ӄ as not yet computed; a result that equals it is recomputed on
   * every call.
   */
  private float Ꮅ = Float.MIN_VALUE;
  private float ӄ = Float.MIN_VALUE;

  public PointF ᡍ;
  public PointF ᜨ;

  public u1e47_2(com.airbnb.lottie.u281_2 composition, T startValue, T endValue,
                 Interpolator interpolator, float startFrame, Float endFrame) {
    this.ᡍ = null;
    this.ᜨ = null;
    this.ᇘ = composition;
    this.ṇ = startValue;
    this.ᰝ = endValue;
    this.ℎ = interpolator;
    this.ʁ = startFrame;
    this.ῼ = endFrame;
  }

  /**
   * With no composition, ℎ() returns 0 and ʁ() returns 1, so this keyframe covers the whole range
   * with one value.
   */
  public u1e47_2(T value) {
    this.ᡍ = null;
    this.ᜨ = null;
    this.ᇘ = null;
    this.ṇ = value;
    this.ᰝ = value;
    this.ℎ = null;
    this.ʁ = Float.MIN_VALUE;
    this.ῼ = Float.MAX_VALUE;
  }

  public float ℎ() {
    if (ᇘ == null) {
      return 0f;
    }
    if (Ꮅ == Float.MIN_VALUE) {
      // Cached after the first call. With ʁ=30, ᇘ.ᡍ()=0 and ᇘ.Ꮅ()=60, this gives 0.5.
      Ꮅ = (ʁ - ᇘ.ᡍ()) / ᇘ.Ꮅ();
    }
    return Ꮅ;
  }

  public float ʁ() {
    if (ᇘ == null) {
      return 1f;
    }
    if (ӄ == Float.MIN_VALUE) {
      // A null end frame makes the keyframe run to the end, 1.
      if (ῼ == null) {
        ӄ = 1f;
      } else {
        float startProgress = ℎ();
        float durationFrames = ῼ - ʁ;
        float duration = durationFrames / ᇘ.Ꮅ();
        ӄ = startProgress + duration;
      }
    }
    return ӄ;
  }

  public boolean ῼ() {
    return ℎ == null;
  }

  public boolean ṇ(float progress) {
    // The range is half-open: the end progress belongs to the next keyframe.
    return progress >= ℎ() && progress < ʁ();
  }

  public float ᡍ() {
    if (ஷ == -3.9876458E6f) {
      // Throws ClassCastException unless T holds a Float; the int getters below need an Integer in
      // the same way.
      ஷ = (Float) this.ṇ;
    }
    return ஷ;
  }

  public float ᜨ() {
    if (ᲀ == -3.9876458E6f) {
      ᲀ = (Float) this.ᰝ;
    }
    return ᲀ;
  }

  public int ᇘ() {
    if (ሚ == 784923401) {
      ሚ = (Integer) this.ṇ;
    }
    return ሚ;
  }

  public int ஷ() {
    if (ᓺ == 784923401) {
      ᓺ = (Integer) this.ᰝ;
    }
    return ᓺ;
  }

  @Override public String toString() {
    return "Keyframe{" +
        "startValue=" + ṇ +
        ", endValue=" + ᰝ +
        ", startFrame=" + ʁ +
        ", endFrame=" + ῼ +
        ", interpolator=" + ℎ +
        '}';
  }
}
