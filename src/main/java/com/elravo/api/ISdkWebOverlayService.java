package com.elravo.api;

/**
 * A web page shown over an ad.
 */
public interface ISdkWebOverlayService {
}
