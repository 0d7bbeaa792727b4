/*
 * Maps ad material type flags, which are numeric strings, to layout facts: video or image family,
 * landscape or portrait orientation, membership in a known set, a display grade, a material grade
 * and a Chinese description. The TextUtils.equals checks accept null and return false, while the
 * string-switch methods other than getTypeDescription throw NullPointerException on a null flag.
 * Grades from getMaterialGrade line up with the cases in getAspectRatio, which ties the two
 * mappings together. Every method is static and keeps no state.
 */
package com.elravo.adn.huichuan.constant;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdMaterialType {
    public static final String typeCode6007 = "6007";
    /**
     * This code and preciseBrandCode are known types with material grades but get an empty
     * description. This one grades 9; preciseBrandCode grades 4, or 1 under policy.
     */
    public static final String preciseTripleBrandCode = "6063";
    public static final String preciseBrandCode = "6073";
    public static final String typeCode6055 = "6055";
    public static final String typeCode6056 = "6056";

    public static final String smallImageOpenCode = "2";
    public static final String smallImageDownloadCode = "5";
    public static final String bigImageOpenCode = "1";
    public static final String bigImageDownloadCode = "4";
    public static final String tripleImageOpenCode = "3";
    public static final String tripleImageDownloadCode = "34";

    /**
     * Each Alt code gets the same answer as its non-Alt counterpart from every method below:
     * family checks, known set, both grades and description.
     */
    public static final String bigImageOpenAlt = "61";
    public static final String bigImageDownloadAlt = "64";
    public static final String tripleImageOpenAlt = "63";
    public static final String tripleImageDownloadAlt = "66";
    public static final String smallImageOpenAlt = "62";
    public static final String smallImageDownloadAlt = "65";

    // 精准横版拉起
    public static final String preciseLandscapeVideoOpen = "73";
    // 横版视频拉起
    public static final String landscapeVideoOpen = "24";
    // 精准横版下载
    public static final String preciseLandscapeVideoDownload = "74";
    // 横版视频下载
    public static final String landscapeVideoDownload = "25";
    // 精准竖版拉起
    public static final String precisePortraitVideoOpen = "75";
    // 竖版视频拉起
    public static final String portraitVideoOpen = "71";
    // 精准竖版下载
    public static final String precisePortraitVideoDownload = "76";
    // 信息流大图
    public static final String infoFlowBigBrand = "77";
    // 信息流小图
    public static final String infoFlowSmallBrand = "78";
    // 信息流三图
    public static final String infoFlowTripleBrand = "79";
    // 竖版视频下载
    public static final String portraitVideoDownload = "72";

    // 竖版图片拉起
    public static final String portraitImageOpen = "95";
    /**
     * Treated like portraitImageOpen by every method below: known, display grade 1, material grade
     * 9 and the same description.
     */
    public static final String portraitImageOpenAlt = "99";
    // 竖版图片下载
    public static final String portraitImageDownload = "96";
    public static final String portraitImageDownloadAlt = "100";
    /**
     * For these codes, and for typeCode6007, typeCode6055 and typeCode6056, isKnownType is false,
     * getDisplayGrade gives its default 1, getMaterialGrade gives -1 and getTypeDescription gives
     * an empty string.
     */
    public static final String typeCode85 = "85";
    public static final String typeCode86 = "86";
    public static final String typeCode87 = "87";
    public static final String typeCode88 = "88";
    public static final String typeCode89 = "89";
    public static final String typeCode90 = "90";
    public static final String typeCode91 = "91";
    public static final String typeCode92 = "92";
    public static final String typeCode108 = "108";
    public static final String typeCode109 = "109";

    /**
     * True only for the four portrait video codes, plain or precise, open or download. The
     * portrait image codes 95, 96, 99 and 100 give false.
     */
    public static boolean isPortraitVideo(String typeFlag) {
        return TextUtils.equals(typeFlag, portraitVideoOpen) || TextUtils.equals(typeFlag, portraitVideoDownload) || TextUtils.equals(typeFlag, precisePortraitVideoOpen) || TextUtils.equals(typeFlag, precisePortraitVideoDownload);
    }

    /**
     * Accepts exactly the same eight codes as isVideoAny, only compared in a different order, so
     * the two always agree.
     */
    public static boolean isVideoMaterial(String typeFlag) {
        return TextUtils.equals(preciseLandscapeVideoOpen, typeFlag) || TextUtils.equals(precisePortraitVideoOpen, typeFlag) || TextUtils.equals(preciseLandscapeVideoDownload, typeFlag) || TextUtils.equals(precisePortraitVideoDownload, typeFlag)
                || TextUtils.equals(landscapeVideoOpen, typeFlag) || TextUtils.equals(portraitVideoOpen, typeFlag) || TextUtils.equals(landscapeVideoDownload, typeFlag) || TextUtils.equals(portraitVideoDownload, typeFlag);
    }

    public static boolean isVideoAny(String typeFlag) {
        return TextUtils.equals(landscapeVideoOpen, typeFlag) || TextUtils.equals(preciseLandscapeVideoOpen, typeFlag)
                || TextUtils.equals(landscapeVideoDownload, typeFlag) || TextUtils.equals(preciseLandscapeVideoDownload, typeFlag)
                || TextUtils.equals(portraitVideoOpen, typeFlag) || TextUtils.equals(precisePortraitVideoOpen, typeFlag)
                || TextUtils.equals(portraitVideoDownload, typeFlag) || TextUtils.equals(precisePortraitVideoDownload, typeFlag);
    }

    /**
     * With isPortraitVideo, this splits the eight video codes of isVideoAny into two disjoint sets
     * of four.
     */
    public static boolean isLandscapeVideo(String typeFlag) {
        return TextUtils.equals(landscapeVideoOpen, typeFlag) || TextUtils.equals(preciseLandscapeVideoOpen, typeFlag)
                || TextUtils.equals(landscapeVideoDownload, typeFlag) || TextUtils.equals(preciseLandscapeVideoDownload, typeFlag);
    }

    /**
     * Rebuilds the whole list on each call and scans it linearly. A null flag gives false because
     * the list holds no null.
     */
    public static boolean isKnownType(String typeFlag) {
        return getKnownTypes().contains(typeFlag);
    }

    /**
     * Returns a new mutable list of 29 codes on each call, so a caller may change it without
     * affecting others. It includes the info-flow brand codes 77 to 79 and both precise brand
     * codes.
     */
    public static List<String> getKnownTypes() {
        List<String> knownTypes = new ArrayList<>();
        knownTypes.add(bigImageOpenAlt);
        knownTypes.add(bigImageOpenCode);
        knownTypes.add(bigImageDownloadAlt);
        knownTypes.add(bigImageDownloadCode);
        knownTypes.add(tripleImageOpenAlt);
        knownTypes.add(tripleImageOpenCode);
        knownTypes.add(tripleImageDownloadAlt);
        knownTypes.add(tripleImageDownloadCode);
        knownTypes.add(preciseLandscapeVideoOpen);
        knownTypes.add(preciseLandscapeVideoDownload);
        knownTypes.add(smallImageOpenAlt);
        knownTypes.add(smallImageOpenCode);
        knownTypes.add(smallImageDownloadAlt);
        knownTypes.add(smallImageDownloadCode);
        knownTypes.add(landscapeVideoOpen);
        knownTypes.add(landscapeVideoDownload);
        knownTypes.add(portraitImageOpen);
        knownTypes.add(portraitImageOpenAlt);
        knownTypes.add(portraitImageDownload);
        knownTypes.add(portraitImageDownloadAlt);
        knownTypes.add(portraitVideoOpen);
        knownTypes.add(portraitVideoDownload);
        knownTypes.add(precisePortraitVideoOpen);
        knownTypes.add(precisePortraitVideoDownload);
        knownTypes.add(infoFlowBigBrand);
        knownTypes.add(infoFlowSmallBrand);
        knownTypes.add(infoFlowTripleBrand);
        knownTypes.add(preciseTripleBrandCode);
        knownTypes.add(preciseBrandCode);
        return knownTypes;
    }

    // Width-to-height ratio for a material grade.
    public static double getAspectRatio(int displayGrade) {
        // Example: getMaterialGrade("62") gives 2, which maps to 1.5. Portrait video "72" gives 5,
        // or 9 under policy, and both map to 0.5625 (9:16). Landscape video gives 4, or 1 under
        // policy, and an unknown flag gives -1; all of these fall to the 16:9 default.
        return switch (displayGrade) {
            case 2, 3 -> 1.5;
            case 5, 9 -> 0.5625;
            default -> 1.7777777777777777;
        };
    }

    /**
     * Small images get their own grades, 3 for open and 4 for download. Every other open code maps
     * to 1 and every other download code to 2. Unlisted flags, including the info-flow and precise
     * brand codes, also give 1, so they look the same as an open code.
     */
    public static int getDisplayGrade(String typeFlag) {
        return switch (typeFlag) {
            case smallImageOpenAlt, smallImageOpenCode -> 3;
            case smallImageDownloadAlt, smallImageDownloadCode -> 4;
            case bigImageOpenAlt, bigImageOpenCode, tripleImageOpenAlt, tripleImageOpenCode,
                 preciseLandscapeVideoOpen, landscapeVideoOpen, portraitImageOpen, portraitImageOpenAlt,
                 precisePortraitVideoOpen, portraitVideoOpen -> 1;
            case bigImageDownloadAlt, bigImageDownloadCode, tripleImageDownloadAlt, tripleImageDownloadCode,
                 preciseLandscapeVideoDownload, landscapeVideoDownload, portraitImageDownload, portraitImageDownloadAlt,
                 precisePortraitVideoDownload, portraitVideoDownload -> 2;
            default -> 1;
        };
    }

    /**
     * Uses the non-policy grades, so landscape video gives 4 and portrait video gives 5.
     */
    public static int getMaterialGrade(String typeFlag) {
        return getMaterialGradeForPolicy(typeFlag, false);
    }

    // Returns -1 for type flags without a grade.
    public static int getMaterialGradeForPolicy(String typeFlag, boolean forPolicy) {
        // forPolicy changes only two groups. Landscape video and preciseBrandCode drop from 4 to
        // 1, the big-image grade. Portrait video rises from 5 to 9, the portrait-image grade.
        // Example: "25" gives 4 normally and 1 for policy.
        return switch (typeFlag) {
            case infoFlowSmallBrand, smallImageOpenAlt, smallImageOpenCode, smallImageDownloadAlt, smallImageDownloadCode ->
                    2;
            case infoFlowBigBrand, bigImageOpenAlt, bigImageOpenCode, bigImageDownloadAlt, bigImageDownloadCode -> 1;
            case infoFlowTripleBrand, tripleImageOpenAlt, tripleImageOpenCode, tripleImageDownloadAlt, tripleImageDownloadCode ->
                    3;
            case preciseLandscapeVideoOpen, landscapeVideoOpen, preciseLandscapeVideoDownload, landscapeVideoDownload, preciseBrandCode ->
                    forPolicy ? 1 : 4;
            case portraitImageOpen, portraitImageOpenAlt, portraitImageDownload, portraitImageDownloadAlt, preciseTripleBrandCode ->
                    9;
            case precisePortraitVideoOpen, portraitVideoOpen, precisePortraitVideoDownload, portraitVideoDownload ->
                    forPolicy ? 9 : 5;
            default -> -1;
        };
    }

    /**
     * Matches only the four big image codes. infoFlowBigBrand gives false even though it shares
     * their material grade 1.
     */
    public static boolean isBigImage(String typeFlag) {
        return TextUtils.equals(bigImageOpenAlt, typeFlag) || TextUtils.equals(bigImageOpenCode, typeFlag)
                || TextUtils.equals(bigImageDownloadAlt, typeFlag) || TextUtils.equals(bigImageDownloadCode, typeFlag);
    }

    /**
     * Matches only the four triple image codes. infoFlowTripleBrand gives false even though it
     * shares their material grade 3.
     */
    public static boolean isTripleImage(String typeFlag) {
        return TextUtils.equals(tripleImageOpenAlt, typeFlag) || TextUtils.equals(tripleImageDownloadAlt, typeFlag)
                || TextUtils.equals(tripleImageOpenCode, typeFlag) || TextUtils.equals(tripleImageDownloadCode, typeFlag);
    }

    public static String getTypeDescription(String typeFlag) {
        // Needed before the switch because a string switch on null throws; null and empty flags
        // both return an empty string.
        if (TextUtils.isEmpty(typeFlag)) {
            return "";
        }

        // Precise and plain video codes get distinct descriptions, while each Alt image code
        // shares its counterpart's. The precise brand codes and every other unlisted flag give an
        // empty string.
        return switch (typeFlag) {
            case smallImageOpenAlt, smallImageOpenCode -> "小图打开";
            case smallImageDownloadAlt, smallImageDownloadCode -> "小图下载";
            case landscapeVideoDownload -> "横版视频下载";
            case preciseLandscapeVideoDownload -> "精准横版视频下载";
            case landscapeVideoOpen -> "横版视频打开";
            case preciseLandscapeVideoOpen -> "精准横版视频打开";
            case bigImageOpenAlt, bigImageOpenCode -> "大图打开";
            case bigImageDownloadAlt, bigImageDownloadCode -> "大图下载";
            case tripleImageOpenAlt, tripleImageOpenCode -> "三图打开";
            case tripleImageDownloadAlt, tripleImageDownloadCode -> "三图下载";
            case portraitImageOpen, portraitImageOpenAlt -> "竖版图片打开";
            case portraitImageDownload, portraitImageDownloadAlt -> "竖版图片下载";
            case precisePortraitVideoOpen -> "精准竖版视频打开";
            case portraitVideoOpen -> "竖版视频打开";
            case portraitVideoDownload -> "竖版视频下载";
            case precisePortraitVideoDownload -> "精准竖版视频下载";
            case infoFlowBigBrand -> "信息流大图品牌";
            case infoFlowSmallBrand -> "信息流小图品牌";
            case infoFlowTripleBrand -> "信息流三图品牌";
            default -> "";
        };

    }
}
