/*
 * Finds a file name not yet present in a directory by putting a counter before the extension.
 */
package com.uc.browser.download.downloader.impl.util;

import java.io.File;

public class FileNameUtil {


    /**
     * Numbering starts at 1 even when the bare name is free: "report.pdf" gives "report(1).pdf",
     * or "report(2).pdf" if that exists. The part before the last dot is cut so the result stays
     * at most 255 characters.
     */
    public static String makeUniqueFileName(String directory, String fileName) {
        String prefix, suffix;
        int dotIndex = fileName.lastIndexOf(".");
        int len = fileName.length();
        if (dotIndex != -1) {
            suffix = fileName.substring(dotIndex, len);
        } else {
            suffix = "";
            dotIndex = len;
        }
        prefix = fileName.substring(0, dotIndex);
        int index = 1;
        while (true) {
            int subLen = 253 - suffix.length() - String.valueOf(index).length();
            if (prefix.length() > subLen) {
                prefix = prefix.substring(0, subLen - 1);
            }

            String finalName = prefix + "(" + index + ")" + suffix;

            File test = new File(directory, finalName);
            if (!test.exists()) {
                return finalName;
            }
            index++;
        }
    }


}
