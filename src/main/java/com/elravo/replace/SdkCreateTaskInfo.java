package com.elravo.replace;

/**
 * 创建下载任务所需的信息：地址、保存目录和文件名.
 */
public class SdkCreateTaskInfo {

    public String url;
    public String dirc;
    public String fileName;

    public SdkCreateTaskInfo(String url, String dirc, String fileName) {
        this.url = url;
        this.dirc = dirc;
        this.fileName = fileName;
    }
}
