package com.elravo.adn.extend.strategy;

import java.util.List;

/**
 * The server's style for the splash click banner: its border, icons and lines of text. Sizes are
 * in dp unless a field says otherwise.
 */
public class AdBannerStrategy {
    /**
     * Without a border, getBannerViewSpace leaves the banner's side spaces unchanged.
     */
    public Border border;
    public List<Icon> icons;
    public List<Content> contents;

    public static class Border {
        /** Side spaces in a 375-wide design unit. */
        public float leftSpace, rightSpace, cornerRadius;
        public String bgColor, sideColor;
        /** Extra clickable area around the border, in px. */
        public int clickHeightExtend, clickWidthExtend, height;
        public Animation animation;
    }

    public static class Icon {
        /** posStyle: 0 left, 1 center, 2 right. imageStyle: 0 as is, 1 round. */
        public int width, height, posStyle, imageStyle;
        public float leftSpace, rightSpace;
        public String imageUrl;
    }

    public static class Content {
        public String title, color;
        public int font, textAlignment, leftSpace, rightSpace;
    }

    /**
     * For "scale", propFrom "300*50" means 300 by 50 dp; for "alpha", a value such as "0.5".
     */
    public static class Animation {
        /** "alpha", "color" or "scale"; propFrom and propTo are an alpha, a colour or "W*H" in dp. */
        public String style, propFrom, propTo;
        /** 0 repeats forever, back and forth. */
        public int isRepeat;
        /** Seconds. */
        public float time;
    }
}
