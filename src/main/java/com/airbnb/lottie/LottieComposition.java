package com.airbnb.lottie;

/**
 * The composition a keyframe belongs to: getStartFrame() is its start frame and getDurationFrames()
 * its length in frames.
 */
public class LottieComposition {
  private final float startFrame;
  private final float durationFrames;

  public LottieComposition(float startFrame, float endFrame) {
    this.startFrame = startFrame;
    this.durationFrames = endFrame - startFrame;
  }

  public float getStartFrame() {
    return startFrame;
  }

  public float getDurationFrames() {
    return durationFrames;
  }
}
