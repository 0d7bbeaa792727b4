package com.elravo.sdk.business.render.container;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:   指针轮询器
 **/
public class RotationCounter {

    /**
     * CTA按钮类型
     */
    private static final String CTA_TYPE = "cta";

    /**
     * 轮播图/封面图类型
     */
    private static final String COVER_TYPE = "cover";

    /**
     * 指针map
     */
    private static Map<String, Integer> rotationCounters = new HashMap<>();


    /**
     * 指针轮播
     *
     * @param slotKey             ppr位值
     * @param type                按钮类型
     * @param isRotationEnabled   是否轮播开关
     * @return 指针
     */
    public static int nextIndex(String slotKey, String type, boolean isRotationEnabled, int[] supportViewIndexs) {
        // -1 means no rotation; it is also returned for a null or empty index array.
        if (!isRotationEnabled) {
            return -1;
        }

        if (supportViewIndexs != null && supportViewIndexs.length > 0) {
            // Counters are keyed by slot plus type, so CTA and cover rotate independently per
            // slot.
            String key = slotKey + type;
            int index = 0;
            Integer counter = rotationCounters.get(key);
            if (counter != null) {
                index = counter;
            }

            // Wraps back to 0; this also covers an array that shrank since the last call.
            if (index >= supportViewIndexs.length) {
                index = 0;
            }

            int viewIndex = supportViewIndexs[index];
            // Stores the next position, e.g. array {2,5}: calls return 2, 5, 2, 5 …
            rotationCounters.put(key, index + 1);
            return viewIndex;
        } else {
            return -1;
        }
    }


    /**
     * 获取 CTA 按钮的指针
     *
     * @param slotKey          ppr 位置
     * @param isRotationEnabled 是否轮播开关
     * @param supportViewIndexs 数组
     * @return 指针
     */
    public static int nextCtaIndex(String slotKey, boolean isRotationEnabled, int[] supportViewIndexs) {
        return nextIndex(slotKey, CTA_TYPE, isRotationEnabled, supportViewIndexs);
    }

    /**
     * 获取 封面 按钮的指针
     *
     * @param slotKey             ppr 位置
     * @param isRotationEnabled   是否轮播开关
     * @param supportViewIndexs   数组
     * @return 指针
     */
    public static int nextCoverIndex(String slotKey, boolean isRotationEnabled, int[] supportViewIndexs) {
        return nextIndex(slotKey, COVER_TYPE, isRotationEnabled, supportViewIndexs);
    }


}
