package com.airbnb.lottie.u281;

public class u281_2 {
  private float ṇ;
  private float ᰝ;

  public u281_2(float x, float y) {
    this.ṇ = x;
    this.ᰝ = y;
  }

  /**
   * Defaults to 1 on both axes.
   */
  public u281_2() {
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
