/*
 * Mutable pair of horizontal and vertical scale factors, defaulting to 1 on both axes.
 */
package com.airbnb.lottie.value;

public class ScaleXY {
  private float scaleX;
  private float scaleY;

  public ScaleXY(float x, float y) {
    this.scaleX = x;
    this.scaleY = y;
  }

  public ScaleXY() {
    this(1f, 1f);
  }

  public float getScaleX() {
    return scaleX;
  }

  public float getScaleY() {
    return scaleY;
  }
  public void set(float x, float y) {
    this.scaleX = x;
    this.scaleY = y;
  }

  /**
   * Uses exact == on floats, with no tolerance.
   */
  public boolean equals(float x, float y) {
    return this.scaleX == x && this.scaleY == y;
  }

  /**
   * A scale of 2 by 1.5 prints as 2.0x1.5.
   */
  @Override public String toString() {
    return getScaleX() + "x" + getScaleY();
  }
}
