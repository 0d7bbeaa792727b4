package com.airbnb.lottie.value;

public class ScaleXY {
  private float ṇ;
  private float ᰝ;

  public ScaleXY(float x, float y) {
    this.ṇ = x;
    this.ᰝ = y;
  }

  /**
   * Defaults to 1 on both axes.
   */
  public ScaleXY() {
    this(1f, 1f);
  }

  public float ṇ() {
    return ṇ;
  }

  public float ᰝ() {
    return ᰝ;
  }
  public void ṇ(float x, float y) {
    this.ṇ = x;
    this.ᰝ = y;
  }

  /**
   * Compares floats exactly, with no tolerance.
   */
  public boolean ᰝ(float x, float y) {
    return this.ṇ == x && this.ᰝ == y;
  }

  @Override public String toString() {
    return ṇ() + "x" + ᰝ();
  }
}
