package com.elravo.api;

/**
 * A view (a ViewGroup) showing the images of a multi-image ad.
 */
public interface INativeInternalImageContainer {

    void destroy();
}
