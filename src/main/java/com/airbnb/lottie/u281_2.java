package com.airbnb.lottie;

/**
 * The composition a keyframe belongs to: ᡍ() is its start frame and Ꮅ() its length in frames.
 */
public class u281_2 {
  private final float ᡍ;
  private final float Ꮅ;

  public u281_2(float startFrame, float endFrame) {
    this.ᡍ = startFrame;
    this.Ꮅ = endFrame - startFrame;
  }

  public float ᡍ() {
    return ᡍ;
  }

  public float Ꮅ() {
    return Ꮅ;
  }
}
