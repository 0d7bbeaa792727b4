package com.elravo.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.elravo.replace.SdkCreateTaskInfo;
import com.elravo.replace.SdkDownloadTask;
import com.elravo.replace.notification.DownloadNotificationManager;
import com.uc.browser.download.downloader.DownloadEngine;

import java.io.File;

/**
 * 应用下载入口：建 SDK 下载任务，通知栏显示进度，完成后点击安装.
 */
public class DownloadHelper {

    private static int sTaskId = 0;

    /**
     * 在主线程调用. 参数除 url 外都可为 null：
     *
     * @param fileName 保存的文件名，为空时从 url 推断
     * @param saveDir  保存目录，为空时用应用外部存储的 Download 目录
     * @param appName  通知栏标题，为空时用文件名
     * @param install  下载完成后点击通知时调用，为空时打开系统安装界面
     */
    public static SdkDownloadTask startDownload(Context context, String url, String fileName, String saveDir, String appName,
                                                DownloadNotificationManager.IWhenNotificationInstall install) {
        Context appContext = context.getApplicationContext();
        DownloadEngine.init(appContext);
        if (fileName == null) {
            fileName = URLUtil.guessFileName(url, null, null);
        }
        if (saveDir == null) {
            File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            saveDir = (dir != null ? dir : new File(appContext.getFilesDir(), "download")).getPath();
        }
        if (install == null) {
            install = DownloadHelper::installApk;
        }
        DownloadNotificationManager manager = new DownloadNotificationManager(appContext,
                appName != null ? appName : fileName, install);
        SdkDownloadTask task = new SdkDownloadTask(++sTaskId, new SdkCreateTaskInfo(url, saveDir, fileName), manager);
        task.start();
        return task;
    }

    private static boolean installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
