/*
 * Holds what a download needs before it exists: source url, target directory, final file name and
 * extra headers, which SdkDownloadTask copies into its engine request when it is built.
 */
package com.elravo.replace;

import java.util.HashMap;

/**
 * 创建下载任务所需的信息：地址、保存目录、文件名和附加请求头.
 */
public class SdkCreateTaskInfo {

    public String url;
    public String dirc;
    public String fileName;
    public HashMap<String, String> headers = new HashMap<>();

    public SdkCreateTaskInfo(String url, String dirc, String fileName) {
        this.url = url;
        this.dirc = dirc;
        this.fileName = fileName;
    }
}
