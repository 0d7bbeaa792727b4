package com.elravo.api.delegate;

/**
 * Told of a video ad's playback.
 */
public interface IVideoLifeCallback {
}
