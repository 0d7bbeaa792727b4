package com.airbnb.lottie.u281;

public class u210e_2<T> {

  protected T ℎ = null;
  private final u1c1d_2<T> ṇ = new u1c1d_2<>();

  private com.airbnb.lottie.u1e47.u1c1d.u1e47_2<?, ?> ᰝ;

  public u210e_2() {
  }

  public u210e_2(T value) {
    this.ℎ = value;
  }

  /**
   * The default ignores frameInfo and returns the fixed value, which is null after the no-arg
   * constructor.
   */
  public T ṇ(u1c1d_2<T> frameInfo) {
    return ℎ;
  }

  /**
   * Refills the single ṇ holder on every call instead of allocating one.
   */
  public final T ṇ(float startFrame, float endFrame,
                   T startValue, T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    return ṇ(ṇ.ṇ(startFrame, endFrame, startValue, endValue,
        linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
  }

  public final void ṇ(com.airbnb.lottie.u1e47.u1c1d.u1e47_2<?, ?> animation) {
    this.ᰝ = animation;
  }
}
