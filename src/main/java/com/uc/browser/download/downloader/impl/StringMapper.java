package com.uc.browser.download.downloader.impl;

/**
 * maps two given strings to a result string.
 */
public interface StringMapper {

    /**
     * The file-name resolver calls this with a target directory path and a file name.
     */
    String map(String directory, String fileName);
}
