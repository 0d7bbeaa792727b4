/*
 * Maps the integer template codes used for native ad layouts to named constants, each with a
 * display label; -1 marks self-rendered ads with no template.
 */
package com.elravo.sdk.business.render.delegate;

public enum TemplateType {

    /**
     * 自渲染模版
     */
    NO_TEMPLATE(-1, "自渲染"),
    /**
     * 上图下文信息流广告
     */
    ABOVE_PICTURE_BELOW(1, "上图下文"),

    /**
     * 左图右文信息流广告
     */
    LEFT_IMAGE_RIGHT_TEXT(3, "左图右文"),

    /**
     * 上图下文竖版信息流广告
     */
    VERTICAL(5, "竖版"),

    /**
     * 三图信息流广告
     */
    THREE_IMAGE(6, "三图"),
    /**
     * 上图下文直播信息流广告
     */
    LIVE(9, "上图下文直播"),

    /**
     * 上图下文气泡信息流广告
     */
    ABOVE_PICTURE_BUBBLE(10, "上图下文气泡");

    private int value;
    private String label;

    TemplateType(int value, String label) {
        this.label = label;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Prints the code, a colon, then the label, for example "6:" followed by the THREE_IMAGE
        // label.
        return value + ":" + label;
    }

    /**
     * Looks up the constant by its code; codes not defined here, such as 2, 4 or 7, return null,
     * so callers must handle null.
     */
    public static TemplateType fromValue(int value) {
        if (value == NO_TEMPLATE.getValue()) {
            return NO_TEMPLATE;
        } if (value == ABOVE_PICTURE_BELOW.getValue()) {
            return ABOVE_PICTURE_BELOW;
        } else if (value == LEFT_IMAGE_RIGHT_TEXT.getValue()) {
            return LEFT_IMAGE_RIGHT_TEXT;
        } else if (value == VERTICAL.getValue()) {
            return VERTICAL;
        } else if (value == THREE_IMAGE.getValue()) {
            return THREE_IMAGE;
        } else if (value == LIVE.getValue()) {
            return LIVE;
        } else if (value == ABOVE_PICTURE_BUBBLE.getValue()) {
            return ABOVE_PICTURE_BUBBLE;
        }
        return null;
    }
}
