package com.uc.browser.download.downloader.impl;

import com.uc.browser.download.downloader.impl.util.FileNameUtil;

/**
 *
 * <em> Default string mapper. </em>
 *
 */
public class UrlResolver implements StringMapper {

    @Override
    public String map(String name, String path) {
        // The name argument of the interface is passed through as the file name.
        return FileNameUtil.makeUniqueFileName(name, path);
    }
}
