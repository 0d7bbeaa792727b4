package com.elravo.api;

/**
 * A view (a ViewGroup) that shows an ad's several images.
 */
public interface INativeInternalImageContainer {
    void destroy();
}
