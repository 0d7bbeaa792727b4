/*
 * Reads download notification texts from the host package's string resources. They are looked up
 * by name at call time, so each host supplies its own wording.
 */
package com.elravo.replace.notification;

import android.content.Context;

import com.elravo.sdk.util.ResUtil;

/**
 * 通知栏文案，按资源名从宿主包中读取.
 */
public class DownloadConstant {

    /**
     * Each constant carries the resource name it is looked up by. That name, not the constant's
     * name, must exist in the host package.
     */
    public enum RemoteStr {
        Fail("adn_download_fail"),
        Pause("adn_download_paused"),
        Success("adn_download_success"),
        SecondLeft("adn_download_n_seconds_left"),
        MinuteLeft("adn_download_n_minutes_left"),
        HourLeft("adn_download_n_hours_left"),
        DayLeft("adn_download_n_days_left"),
        MoreDayLeft("adn_download_more_n_days_left"),
        MsgFilesizeDefault("adn_download_mgmt_dlg_msg_filesize_default"),
        Downloading("adn_downloading");

        final String resName;

        RemoteStr(String resName) {
            this.resName = resName;
        }
    }

    /**
     * 返回原文（"%1$d" 等占位符不替换）；资源不存在时返回 null.
     */
    public static String getText(Context context, RemoteStr str) {
        int id = ResUtil.getStringId(context, str.resName);
        // Resource id 0 means the name was not found, and getText reports this as null instead of
        // letting getString throw.
        return id == 0 ? null : context.getString(id);
    }
}
