package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.feed.AdInfo;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/** The union SDK's dialogs. */
public final class UnionSDKDialog {

    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }

    /**
     * Builds, without showing it, the dialog that asks to confirm an app ad's download, with the
     * app's icon and name. A window needs an activity, so the dialog belongs to the current one
     * when there is one.
     */
    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener, AdInfo adInfo) {
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        // Without a current activity, the passed context must itself be an activity, or showing
        // the dialog fails.
        Context owner = activity != null ? activity : context;
        // The view is inflated without a parent. setView attaches it.
        View view = LayoutInflater.from(owner).inflate(R.layout.union_dialog_download_sure, null);
        // Without adInfo the layout's own name and icon stay. Glide loads the icon asynchronously.
        if (adInfo != null) {
            ((TextView) view.findViewById(R.id.tv_app_name)).setText(adInfo.appName);
            Glide.with(context).load(adInfo.iconUrl).into((ImageView) view.findViewById(R.id.iv_app_icon));
        }
        // Each button calls exactly one listener method. Closing the dialog by back or outside
        // calls neither.
        return new AlertDialog.Builder(owner)
                .setTitle(R.string.download_sure_title)
                .setView(view)
                .setPositiveButton(R.string.feed_ad_action_download, (dialog, which) -> listener.onDownload())
                .setNegativeButton(R.string.download_cancel, (dialog, which) -> listener.onCancel())
                .create();
    }
}
