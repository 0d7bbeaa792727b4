/*
 * Passes the directory and file name straight to FileNameUtil.makeUniqueFileName and returns its
 * result unchanged.
 */
package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.impl.util.FileNameUtil;

/**
 *
 * <em> Default string mapper. </em>
 *
 */
public class UniqueFileNameMapper implements StringMapper {

    @Override
    public String map(String directory, String fileName) {
        return FileNameUtil.makeUniqueFileName(directory, fileName);
    }
}
