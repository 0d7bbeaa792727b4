package com.elravo.adn.extend;

/**
 * What a shake view measured when it fired.
 */
public class ShakeParams {
    /** Largest raw acceleration on each axis, m/s². */
    public float shackMaxAccX, shackMaxAccY, shackMaxAccZ;
    /** Rotation on each axis, in degrees, from the first sample. */
    public float turnX, turnY, turnZ;
    /** Milliseconds from the start of the movement to the trigger. */
    public long turnTime;
}
