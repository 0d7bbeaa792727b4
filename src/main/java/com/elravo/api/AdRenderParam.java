package com.elravo.api;

public class AdRenderParam {
    /**
     * The media height in dp of the vertical creatives (5, 9, 13, 14); 0 keeps the layout's.
     */
    public int verticalAdMediaHeight;
}
