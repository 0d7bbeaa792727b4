package com.elravo.common;

/**
 * An ad image: its url and size in pixels.
 */
public class Image {
    private final String url;
    private final int width;
    private final int height;

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Width over height; 0 when the height is unknown.
     */
    public double calucuteScale() {
        // A 1280x720 image gives 1.78; a height of 0 or less gives 0 instead of Infinity or NaN.
        return height > 0 ? (double) width / height : 0;
    }
}
