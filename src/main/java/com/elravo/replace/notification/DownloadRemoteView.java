/*
 * Builds the custom notification view for one download, resolving the layout and each child view
 * id by resource name once, in the constructor. The setters queue RemoteViews actions on those
 * ids, which take effect when the notification is posted or updated with this view. The state
 * methods show either the running or the paused progress bar, or hide both. The control button's
 * background and label follow whether the task is downloading or paused.
 */
package com.elravo.replace.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.elravo.sdk.util.ResUtil;

/**
 * 下载通知栏的自定义视图. 资源按名字从宿主包中查找.
 */
public class DownloadRemoteView extends RemoteViews {

    private final Context context;
    private final int rootId;
    private final int titleId;
    private final int infoId;
    private final int speedId;
    private final int runningBarId;
    private final int pausedBarId;
    private final int iconId;
    private final int controlBtnId;

    public DownloadRemoteView(Context context, String packageName) {
        // The layout id is looked up with the given context, while the RemoteViews is bound to
        // packageName, so both must refer to the same package's resources.
        super(packageName, ResUtil.getLayoutId(context, "adn_download_service_notification_bar"));
        this.context = context;
        // Ids are kept in final fields, so later updates need no resource lookup.
        rootId = ResUtil.getViewId(context, "download_service_root");
        titleId = ResUtil.getViewId(context, "download_service_title");
        infoId = ResUtil.getViewId(context, "download_service_info");
        speedId = ResUtil.getViewId(context, "download_service_speed");
        runningBarId = ResUtil.getViewId(context, "download_service_pb_running_for_intl");
        pausedBarId = ResUtil.getViewId(context, "download_service_pb_paused_for_intl");
        iconId = ResUtil.getViewId(context, "download_type_icon");
        controlBtnId = ResUtil.getViewId(context, "download_control_btn");
    }

    public void setFileTypeIcon(int drawableId) {
        setImageViewResource(iconId, drawableId);
    }

    public void setTitleName(String title) {
        setTextViewText(titleId, title);
    }

    public void setIconMaxWidth(int width) {
        // setInt calls the icon view's setMaxWidth method by name when the view is applied.
        setInt(iconId, "setMaxWidth", width);
    }

    public void setIconMaxHeight(int height) {
        setInt(iconId, "setMaxHeight", height);
    }

    public void setInfoStr(String info) {
        setTextViewText(infoId, info);
    }

    public void setSpeedStr(String speed) {
        setTextViewText(speedId, speed);
    }

    // 失败和完成时不再显示进度条
    public void onTaskError() {
        setViewVisibility(runningBarId, View.GONE);
        setViewVisibility(pausedBarId, View.GONE);
    }

    public void onTaskSuccess() {
        // Success hides both progress bars, just as an error does.
        onTaskError();
    }

    // 暂停时换成暂停样式的进度条
    public void onTaskPause() {
        // Only one bar shows at a time. The paused bar replaces the running one and keeps the
        // progress last set by initProgressBarStatus.
        setViewVisibility(runningBarId, View.GONE);
        setViewVisibility(pausedBarId, View.VISIBLE);
    }

    public void setControlBtnVisible(boolean visible) {
        setViewVisibility(controlBtnId, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param downloading true 为下载中（按钮暂停），false 为已暂停（按钮继续）
     */
    public void setControlBtnBgDrawable(boolean downloading) {
        // One call changes both the button's background drawable and its label, and all four
        // resource names must exist in the host package.
        setInt(controlBtnId, "setBackgroundResource", ResUtil.getDrawableId(context,
                downloading ? "adn_download_control_btn_downloading_bg" : "adn_download_control_btn_paused_bg"));
        setTextViewText(controlBtnId, context.getString(ResUtil.getStringId(context,
                downloading ? "adn_download_control_pause" : "adn_download_control_resume")));
    }

    /**
     * 点击通知栏视图时发送的广播（暂停、继续、重试或安装，由通知状态决定）.
     */
    public void setClickPendingIntent(PendingIntent pendingIntent) {
        setOnClickPendingIntent(rootId, pendingIntent);
    }

    /**
     * 进度为千分比；总大小未知时 progress 为 -1，显示不确定进度. width 为至少 6 的显示进度.
     */
    public void initProgressBarStatus(long totalSize, long currentSize, int progress, long widthSize, int width) {
        boolean indeterminate = progress < 0;
        // Both bars have a maximum of 1000 and take width as their value, so a width of 450 fills
        // 45%. With a negative progress the running bar becomes indeterminate at 0, while the
        // paused bar shows an empty determinate bar.
        setProgressBar(runningBarId, 1000, indeterminate ? 0 : width, indeterminate);
        setProgressBar(pausedBarId, 1000, indeterminate ? 0 : width, false);
    }
}
