package com.uc.browser.download.downloader.impl;

/**
 * maps two given strings to a result string.
 */
public interface StringMapper {

    /**
     * The file-name resolver calls this with a name and a target directory path.
     */
    String map(String ext, String path);
}
