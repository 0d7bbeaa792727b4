/*
 * Mirrors each SDK download task as a custom notification and turns taps on it back into task
 * actions. Download callbacks feed showNotification, which redraws the remote view from the task's
 * state, size and speed and posts it under the task id. Only tasks first registered by
 * onDownloadTaskStarted are shown, and onTaskRemoved drops the task and cancels its notification.
 * Each notification carries broadcast PendingIntents for its body and control button. The receiver
 * registered in the constructor passes them to handleNotificationMessage, which looks the task up
 * in the same array to restart it, pause it, or hand its file path to the install listener.
 */
package com.elravo.replace.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.elravo.replace.ISdkDownloadTaskCallback;
import com.elravo.replace.SdkCreateTaskInfo;
import com.elravo.replace.SdkDownloadTask;
import com.elravo.replace.SdkDownloadTaskState;
import com.elravo.replace.SdkDownloadWorker;
import com.elravo.sdk.util.ResUtil;

import java.io.File;
import java.util.HashMap;

public class DownloadNotificationManager implements ISdkDownloadTaskCallback {

    /**
     * On Android O and later, the channel under this id is created again on every draw, with
     * lights, vibration and sound turned off.
     */
    private static final String CHANNEL_ID_DOWNLOAD = "hc_ntf";


    /**
     * Added to the current time so the body and button PendingIntents get different request codes.
     * It is incremented twice per post.
     */
    private int requestCode = 0;
    private Context mContext;
    private NotificationMessageReceiver mNotificationMessageReceiver;
    private IWhenNotificationInstall mInstall;
    /**
     * Tasks keyed by task id, the same number used as the notification id and carried in every
     * broadcast. Filled only by onDownloadTaskStarted and emptied only by onTaskRemoved.
     */
    private SparseArray<SdkDownloadTask> ucDownloadTaskArray = new SparseArray<>();
    /**
     * When non-null, replaces the task's file name as the notification title.
     */
    private String mAppName;
    /**
     * Each instance registers its own receiver on the application context for the notification
     * action, so the broadcasts built below come back to this instance.
     */
    public DownloadNotificationManager(Context context, IWhenNotificationInstall listener) {
        mContext = context;
        mInstall = listener;
        mNotificationMessageReceiver = new NotificationMessageReceiver();
        IntentFilter filter = new IntentFilter("com.ucmobile.download.notification.broadcast");
        Context appContext = mContext.getApplicationContext();
        registerNotificationReceiver(appContext, filter);
    }

    /**
     * From Android 13 on, the receiver is registered as not exported, so only broadcasts from this
     * app reach it. The intents below are addressed to this package.
     */
    private void registerNotificationReceiver(Context appContext, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(mNotificationMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(mNotificationMessageReceiver, filter);
        }
    }

    public DownloadNotificationManager(Context context,String name, IWhenNotificationInstall listener) {
        mContext = context;
        mInstall = listener;
        mAppName = name;
        mNotificationMessageReceiver = new NotificationMessageReceiver();
        IntentFilter filter = new IntentFilter("com.ucmobile.download.notification.broadcast");
        Context appContext = mContext.getApplicationContext();
        registerNotificationReceiver(appContext, filter);
    }

    @Override
    public void onTargetFileExist(SdkCreateTaskInfo taskInfo) {

    }

    @Override
    public void onDownloadTaskStarted(SdkDownloadTask task) {
        // Later callbacks depend on this registration: without it, showNotification draws nothing
        // for the task.
        ucDownloadTaskArray.put(task.getTaskId(), task);

    }

    @Override
    public void onDownloadTaskPause(SdkDownloadTask task) {
        showNotification(task);
    }

    @Override
    public void onDownloadTaskResume(SdkDownloadTask task) {
        showNotification(task);
    }

    @Override
    public void onDownloadTaskRedirect(SdkDownloadTask task, String url) {

    }

    @Override
    public void onDownloadTaskResponse(SdkDownloadTask task, boolean rangeHeaderExist, int respCode, HashMap<String, String> respHeader) {

    }

    @Override
    public void onDownloadTaskRetry(SdkDownloadTask task, int retryCount) {

    }

    @Override
    public boolean onInterceptDownloadWorkerRetry(SdkDownloadTask task, SdkDownloadWorker worker, int errorCode) {
        return false;
    }

    @Override
    public void onDownloadTaskUpdateSegmentType(SdkDownloadTask task, int segmentType) {

    }

    @Override
    public void onDownloadTaskSpeedChanged(SdkDownloadTask task, int speed) {
        // Each speed update repaints the whole notification, including the remaining-time and
        // speed text.
        showNotification(task);
    }

    @Override
    public void onDownloadTaskSuccess(SdkDownloadTask task) {
        showNotification(task);
    }

    @Override
    public void onDownloadTaskFailed(SdkDownloadTask task) {
        showNotification(task);
    }

    @Override
    public void onTaskRemoved(SdkDownloadTask task) {
        // Removed before cancelling, so later broadcasts for this id find no task and do nothing.
        // Any failure reaching the notification service is swallowed.
        ucDownloadTaskArray.remove(task.getTaskId());
        try {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(task.getTaskId());
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Builds a fresh remote view and notification on every call. Posting under the task id
     * replaces the earlier notification for that task.
     */
    private void showNotification(SdkDownloadTask task) {
        // SparseArray.indexOfValue compares by reference, so the exact task object passed to
        // onDownloadTaskStarted must come back here.
        if (ucDownloadTaskArray.indexOfValue(task) < 0) {
            return;
        }

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(8)
                .setVibrate(new long[]{0})
                .setSound(null);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_DOWNLOAD, "下载", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            nm.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID_DOWNLOAD);
        }

        String fileName = task.getUCTaskInfoFileName();
        DownloadRemoteView view = new DownloadRemoteView(mContext, mContext.getPackageName());

        normalizedLargeIconSize(mContext, view);
        view.setFileTypeIcon(ResUtil.getDrawableId(mContext, "adn_icon_apk"));
        if (mAppName != null) {
            fileName = mAppName;
        }
        view.setTitleName(fileName);
        setProgress(task, view);

        Notification notification = null;
        builder.setContent(view);

        // The decorated style is applied only where the reflective Harmony check succeeds on
        // Android N or later.
        if (isHarmonyDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        }


        // The control-button intent. Its button id and type are filled in by the state switch.
        Intent intent = new Intent();
        intent.setAction("com.ucmobile.download.notification.broadcast");
        intent.setPackage(mContext.getPackageName());

        // The body-tap intent. settingNotificationData later sets its button id to 1034 in every
        // state.
        Intent contentClickIntent = new Intent();
        contentClickIntent.setAction("com.ucmobile.download.notification.broadcast");
        contentClickIntent.setPackage(mContext.getPackageName());

        // Each state picks the text shown and the button id the control intent carries: failed
        // 1002, paused 1033, success 1032 and anything else 1003. handleNotificationMessage maps
        // these back to actions. The running case leaves the body intent's type unset.
        switch (task.getSdkDownloadState()) {
            case SDK_DOWNLOAD_FAILED:
                view.onTaskError();
                view.setInfoStr(DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.Fail));
                view.setSpeedStr("");
                view.setControlBtnVisible(false);
                intent.putExtra("download_notification_controlbutton_key_id", 1002);
                intent.putExtra("download_notification_type", 2);
                contentClickIntent.putExtra("download_notification_type", 2);
                break;

            case SDK_DOWNLOAD_PAUSE:
            case SDK_DOWNLOAD_TO_PAUSE:
                view.setInfoStr(DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.Pause));
                view.setSpeedStr("");
                view.onTaskPause();
                view.setControlBtnBgDrawable(false);
                intent.putExtra("download_notification_controlbutton_key_id", 1033);
                intent.putExtra("download_notification_type", 0);
                contentClickIntent.putExtra("download_notification_type", 0);
                break;

            case SDK_DOWNLOAD_SUCCESS:
                view.setInfoStr(DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.Success));
                view.setSpeedStr("");
                view.onTaskSuccess();
                view.setControlBtnVisible(false);
                intent.putExtra("download_notification_controlbutton_key_id", 1032);
                intent.putExtra("download_notification_type", 1);
                contentClickIntent.putExtra("download_notification_type", 1);
                break;

            default:
                view.setSpeedStr(getSpeedStr(task));
                view.setControlBtnBgDrawable(true);
                view.setControlBtnVisible(true);
                view.setInfoStr(getDlingInfo(task));
                intent.putExtra("download_notification_controlbutton_key_id", 1003);
                intent.putExtra("download_notification_type", 0);
                break;
        }

        // A build failure is swallowed, and nothing is posted for this update.
        try {
            notification = builder.build();
        } catch (Throwable ignored) {
        }
        if (notification != null) {
            settingNotificationData(mContext, contentClickIntent, intent, view, notification, task.getTaskId(),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (nm != null) {
                nm.notify(task.getTaskId(), notification);
            }
        }
    }

    /**
     * Both PendingIntents share the same action and package, and FLAG_UPDATE_CURRENT overwrites
     * the extras of a matching one. Distinct request codes keep the body and button intents from
     * merging. Any error leaves the notification without them.
     */
    private void settingNotificationData(Context context, Intent contentClickIntent, Intent intent,
                                         DownloadRemoteView remoteView, Notification notification, int taskID, int pendingIntentFlags) {
        try {
            contentClickIntent.putExtra("download_notification_task_key_id", taskID);
            contentClickIntent.putExtra("download_notification_controlbutton_key_id", 1034);
            contentClickIntent.putExtra("uc_intent_id", 1);
            contentClickIntent.setPackage(mContext.getPackageName());
            PendingIntent contentPendingIntent = PendingIntent.getBroadcast(context,
                    (int) System.currentTimeMillis() + requestCode, contentClickIntent, pendingIntentFlags);
            requestCode++;
            notification.contentIntent = contentPendingIntent;

            intent.putExtra("download_notification_task_key_id", taskID);
            intent.putExtra("uc_intent_id", 1);
            intent.setPackage(mContext.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis() + requestCode, intent,
                    pendingIntentFlags);
            requestCode++;
            if (remoteView != null) {
                remoteView.setClickPendingIntent(pendingIntent);
            }
        } catch (Throwable ignored) {
        }
    }

    private void normalizedLargeIconSize(Context context, DownloadRemoteView remoteView) {
        if (remoteView == null || context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A quarter of densityDpi caps both sides of the icon; for example, 480 dpi gives 120.
        int widthAndHeight = (int) (dm.densityDpi / 4f);
        remoteView.setIconMaxWidth(widthAndHeight);
        remoteView.setIconMaxHeight(widthAndHeight);
    }

    /**
     * Progress is in thousandths of the total, so 500 of 2000 bytes gives 250. With no positive
     * total, every value passed on except totalSize stays -1.
     */
    private void setProgress(SdkDownloadTask task, DownloadRemoteView remoteView) {
        int width = -1;
        int progress = -1;
        long totalSize = task.getTotalSize();
        long currentSize = -1;
        long widthSize = -1;
        if (totalSize > 0) {
            currentSize = task.getCurSize();
            progress = (int) (currentSize * 1000 / totalSize);
            widthSize = task.getCurSize();
            // The bar width uses the same thousandths ratio but is raised to at least 6, so a
            // just-started download still shows a sliver.
            int percent = (int) (1000 * widthSize / totalSize);
            // 进度条最小宽度
            width = percent < 6 ? 6 : percent;
        }

        remoteView.initProgressBarStatus(totalSize, currentSize, progress, widthSize, width);
    }

    /**
     * The localised texts carry a %1$d placeholder that is replaced by plain string substitution.
     * When a text lookup gives null, null is returned.
     */
    private String getDlingInfo(SdkDownloadTask task) {
        String desc = null;
        long totalLen = task.getTotalSize();
        long currentLen = task.getCurSize();
        int avgSpeed = task.getSpeedCalculatorAverageSpeed();
        if (avgSpeed > 0 && totalLen > 0) {
            // Integer division. For example, a total of 10,000,000 with 4,000,000 done at an
            // average of 100,000 gives 60, which skips the first bucket and shows 1 in the minute
            // text. Under three days shows whole days; beyond that, MoreDayLeft also gets whole
            // days.
            long interval = (totalLen - currentLen) / avgSpeed;
            if (interval < 60) {
                desc = DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.SecondLeft);
                if (desc != null) {
                    desc = desc.replace("%1$d", interval + "");
                }
            } else if (interval < 3600) {
                desc = DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.MinuteLeft);
                if (desc != null) {
                    desc = desc.replace("%1$d", (interval / 60) + "");
                }
            } else if (interval < 3600 * 24) {
                desc = DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.HourLeft);
                if (desc != null) {
                    desc = desc.replace("%1$d", (interval / 3600) + "");
                }

            } else if (interval < 3600 * 24 * 3) {
                desc = DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.DayLeft);
                if (desc != null) {
                    desc = desc.replace("%1$d", (interval / (3600 * 24)) + "");
                }
            } else {
                desc = DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.MoreDayLeft);
                if (desc != null) {
                    desc = desc.replace("%1$d", interval / (60 * 60 * 24) + "");
                }
            }
        } else {
            // Without a speed or a known total, sizes replace the time. It shows current over
            // total, or current over a default text when the total is unknown, and a plain
            // downloading text before any bytes arrive.
            if (currentLen > 0) {
                desc = "%C/%T";
                desc = desc.replace("%C", MathUtils.convertToBinaryUnit(currentLen));
                if (totalLen > 0) {
                    desc = desc.replace("%T", MathUtils.convertToBinaryUnit(totalLen));
                } else {
                    desc = desc.replace("%T", DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.MsgFilesizeDefault));
                }
            } else {
                desc = DownloadConstant.getText(mContext, DownloadConstant.RemoteStr.Downloading);
            }
        }
        return desc;
    }

    /**
     * Empty when no average speed is known, so the speed field goes blank.
     */
    private String getSpeedStr(SdkDownloadTask task) {
        String speedStr = "";
        if (task.getSpeedCalculatorAverageSpeed() > 0) {
            speedStr = MathUtils.convertToBinaryUnit(task.getSpeedCalculatorAverageSpeed()) + "/s";
        }
        return speedStr;
    }


    /**
     * An inner class, so it acts on this manager's task array.
     */
    public class NotificationMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if ("com.ucmobile.download.notification.broadcast".equals(action)) {
                    handleNotificationMessage(intent);
                }
            }
        }
    }

    /**
     * Unknown task ids and button ids do nothing. Ids missing from the intent read as -1.
     */
    private void handleNotificationMessage(Intent intent) {
        if (intent != null) {
            int taskID = intent.getIntExtra("download_notification_task_key_id", -1);
            int btnID = intent.getIntExtra("download_notification_controlbutton_key_id", -1);
            switch (btnID) {
                case 1002:
                    SdkDownloadTask failedTask = ucDownloadTaskArray.get(taskID);
                    if (failedTask != null) {
                        failedTask.start();
                    }
                    break;
                case 1003:
                    SdkDownloadTask task = ucDownloadTaskArray.get(taskID);
                    if (task != null) {
                        task.pause();
                    }
                    break;
                // 1034 comes from a body tap in any state and 1032 from the success button. Both
                // join the directory and file name, drop the last four characters, and pass the
                // result to the install listener without checking the task's state.
                case 1034:
                case 1032:
                    SdkDownloadTask doneTask = ucDownloadTaskArray.get(taskID);
                    if (doneTask != null) {
                        String dirc = doneTask.getUCTaskInfoDirc();
                        String name = doneTask.getUCTaskInfoFileName();
                        String path = dirc + File.separator + name;
                        name = path.substring(0, path.length() - 4);
                        mInstall.onInstall(mContext, name);
                    }
                    break;
                case 1033:
                    SdkDownloadTask pausedTask = ucDownloadTaskArray.get(taskID);
                    if (pausedTask != null) {
                        // The paused-state button resumes the task, unless it has meanwhile
                        // succeeded, in which case it installs as the success path does.
                        if (pausedTask.getSdkDownloadState() == SdkDownloadTaskState.SDK_DOWNLOAD_SUCCESS) {
                            String path = pausedTask.getUCTaskInfoDirc() + File.separator + pausedTask.getUCTaskInfoFileName();
                            String filePath = path.substring(0, path.length() - 4);
                            mInstall.onInstall(mContext, filePath);
                            break;
                        }
                        pausedTask.start();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Receives the derived file path. The boolean result is ignored here.
     */
    public interface IWhenNotificationInstall {
        boolean onInstall(Context context, String filePath);
    }

    /**
     * Reads the OS brand reflectively. Any failure, such as the class being absent, prints the
     * stack trace and returns false.
     */
    public static boolean isHarmonyDevice() {
        boolean is = false;
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            if ("harmony".equals(osBrand)) {
                is = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is;
    }

}
