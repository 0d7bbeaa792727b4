package com.airbnb.lottie.u1e47.u1c1d;

/**
 * The keyframe animation that a value callback is bound to, from keyframe values K to animated
 * values A.
 */
public abstract class u1e47_2<K, A> {
}
