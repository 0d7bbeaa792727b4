package com.airbnb.lottie.animation.keyframe;

/**
 * The keyframe animation that a value callback is bound to, from keyframe values K to animated
 * values A.
 */
public abstract class BaseKeyframeAnimation<K, A> {
}
