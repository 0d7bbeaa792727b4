package com.elravo.sdk.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.elravo.replace.SdkCreateTaskInfo;
import com.elravo.replace.SdkDownloadTask;
import com.elravo.replace.notification.DownloadNotificationManager;
import com.uc.browser.download.downloader.DownloadEngine;

import java.io.File;

/**
 * Starts a file or app download as an SDK download task into the app's Downloads folder; its
 * notification shows the progress, and a click on the finished one opens the installer.
 */
public class DownloadHelper {

    /**
     * Not synchronized; the main-thread rule on startDownload keeps these ids from clashing.
     */
    private static int sTaskId = 0;

    /**
     * Call on the main thread. userAgent, contentDisposition, mimeType and fileName may be null; a
     * null fileName is guessed from the URL and the other two.
     */
    public static SdkDownloadTask startDownload(Context context, String url, String userAgent,
                                                String contentDisposition, String mimeType, String fileName) {
        Context appContext = context.getApplicationContext();
        DownloadEngine.init(appContext);
        if (fileName == null) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }
        // getExternalFilesDir gives null when shared storage isn't available; then a Downloads
        // folder under the app's internal files dir is used instead.
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String saveDir = (dir != null ? dir : new File(appContext.getFilesDir(), Environment.DIRECTORY_DOWNLOADS)).getPath();
        SdkCreateTaskInfo info = new SdkCreateTaskInfo(url, saveDir, fileName);
        if (userAgent != null) {
            info.headers.put("User-Agent", userAgent);
        }
        // The title is the file name, not the task's temporary one.
        DownloadNotificationManager manager = new DownloadNotificationManager(appContext, fileName, DownloadHelper::installApk);
        // Pre-increment, so the first task gets id 1.
        SdkDownloadTask task = new SdkDownloadTask(++sTaskId, info, manager);
        task.start();
        return task;
    }

    private static boolean installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared as <package>.fileprovider, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK because the context passed in need not be an activity; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return true;
    }
}
