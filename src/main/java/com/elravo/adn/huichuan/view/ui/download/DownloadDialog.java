/*
 * Builds and shows a bottom-anchored, full-width dialog that lists an ad's app details and offers
 * close, download and three link entries. The caller's listener hears only the download tap. Close
 * only dismisses the dialog. Each link opens a viewer for the ad's own URL, or for a fixed
 * fallback when that URL is empty. Every view is found by resource name at run time through
 * ResUtil, so the layout must define each of these ids.
 */
package com.elravo.adn.huichuan.view.ui.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.sdk.util.AssertUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtil;

/**
 * 下载确认弹窗，提供隐私政策、权限说明和功能介绍的入口
 */
public class DownloadDialog {

    /**
     * Fallback pages, used only after a missing per-ad link has been reported through
     * AssertUtil.fail.
     */
    private static final String DEFAULT_POLICY_URL = "https://terms.example/agreement/policy.html";
    private static final String DEFAULT_PERMISSION_URL = "https://terms.example/agreement/permission.html";
    private static final String DEFAULT_FUNCTION_DESC_URL = "https://docs.example/function/desc.html";

    /**
     * Nothing is kept once the dialog shows; the click handlers capture the dialog, context, ad
     * and listener. A null adData is tolerated, but callback must be non-null or the download tap
     * throws.
     */
    public static void showDownloadDialog(Context context, final AdData adData, final DownloadDialogListener callback) {
        // Inflated with no parent, so its size comes from the window layout set below rather than
        // from the root's layout params.
        final View contentView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "noah_adn_download_dialog"), null);
        final Dialog dialog = new Dialog(context, ResUtil.getStyleId(context, "noah_dialog_bottom_full"));
        // Both a tap outside and the back key dismiss without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(contentView);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The sheet shows the app's details; a detail the ad lacks keeps the layout's text.
        if (adData != null && adData.appInfo != null) {
            setText(contentView, "tvDownloadDialogAppName", adData.appInfo.appName);
            setText(contentView, "tvDownloadDialogVersion", adData.appInfo.versionName);
            setText(contentView, "tvDownloadDialogDev", adData.appInfo.developer);
            setText(contentView, "tvDownloadDialogSize", adData.appInfo.size);
            setText(contentView, "tvDownloadDialogTime", adData.appInfo.updateTime);
        }
        contentView.findViewById(ResUtil.getViewId(context, "noah_tvDownloadDialogClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentView.findViewById(ResUtil.getViewId(context, "noah_tvDownloadDialogDownload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the sheet is gone before the listener starts the download.
                dialog.dismiss();
                callback.onDownload();
            }
        });
        contentView.findViewById(ResUtil.getViewId(context, "noah_tvDownloadDialogPolicy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty counts like null here, and either one takes the fallback below.
                String targetUrl = adData != null && adData.appInfo != null ? adData.appInfo.policyUrl : null;
                if (StringUtil.isEmpty(targetUrl)) {
                    AssertUtil.fail("policyUrl can not be null");
                    targetUrl = DEFAULT_POLICY_URL;
                }
                openUrl(context, targetUrl);
            }
        });

        contentView.findViewById(ResUtil.getViewId(context, "noah_tvDownloadDialogPermission")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetUrl = adData != null && adData.appInfo != null ? adData.appInfo.permissionUrl : null;
                if (StringUtil.isEmpty(targetUrl)) {
                    AssertUtil.fail("permissionUrl can not be null");
                    targetUrl = DEFAULT_PERMISSION_URL;
                }
                openUrl(context, targetUrl);
            }
        });

        contentView.findViewById(ResUtil.getViewId(context, "noah_tvDownloadDialogFunctionDesc")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetUrl = adData != null && adData.appInfo != null ? adData.appInfo.functionDescUrl : null;
                if (StringUtil.isEmpty(targetUrl)) {
                    AssertUtil.fail("functionDescUrl can not be null");
                    targetUrl = DEFAULT_FUNCTION_DESC_URL;
                }
                openUrl(context, targetUrl);
            }
        });


        dialog.show();

    }

    /**
     * An empty or null value leaves whatever text the layout already holds. The id must exist, or
     * the looked-up view is null.
     */
    private static void setText(View root, String idName, String text) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView) root.findViewById(ResUtil.getViewId(root.getContext(), idName))).setText(text);
        }
    }

    /**
     * Nothing opens for an empty URL. No task flag is added to the intent, so the context should
     * be an Activity.
     */
    private static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

}
