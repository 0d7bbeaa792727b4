/*
 * Shows a centred, transparent pop-up over a rewarded video that asks whether to stop or keep
 * watching, and turns the user's choice into one of two callbacks. Each show method builds a
 * RewardVideoCloseView from a named layout and fills its message from the remaining count. It then
 * wraps the view in a CommonDialog and, only after show(), attaches a listener that dismisses the
 * dialog before forwarding. Button and root clicks are mapped inside the view. Back-key and
 * outside cancellation go through the dialog's cancel listener, which reports only
 * onContinueVideo. The two show methods differ only in their layout and title string names.
 */
package com.elravo.adn.huichuan.view.rewardvideo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.view.ui.dialog.CommonDialog;
import com.elravo.sdk.util.ResUtil;

public class RewardVideoDialog {

    /**
     * Root of the dialog content and its own click listener for the root and the buttons; clicks
     * do nothing until a RewardVideoCloseListener is set.
     */
    public static class RewardVideoCloseView extends RelativeLayout implements View.OnClickListener {
        private RewardVideoCloseListener closeListener;

        public RewardVideoCloseView(Context context) {
            this(context, null);
        }

        public RewardVideoCloseView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        @Override
        public void onClick(View view) {
            // Ids are looked up by resource name on every click. The continue and cancel buttons
            // both call onContinueVideo, and the close button alone calls onCancel. Clicks from
            // any other view than these or this root are dropped.
            int id = view.getId();
            if (!(id == ResUtil.getViewId(getContext(), "noah_dialog_rewardvideo_btn_continue") || id == ResUtil.getViewId(getContext(), "noah_dialog_rewardvideo_btn_cancel"))) {
                if (id == ResUtil.getViewId(getContext(), "noah_dialog_rewardvideo_btn_close")) {
                    if (closeListener != null) {
                        closeListener.onCancel();
                    }
                } else if (view == this) {
                    // Tapping outside the dialog content continues the video
                    if (closeListener != null) {
                        closeListener.onContinueVideo();
                    }
                }
            } else {
                if (closeListener != null) {
                    closeListener.onContinueVideo();
                }
            }
        }

        public void setOnRewardVideoCloseListener(RewardVideoCloseListener rewardVideoCloseListener) {
            this.closeListener = rewardVideoCloseListener;
        }

        /**
         * Must run before setMessage or any click, because it inflates the named layout into this
         * view and wires the listeners. The continue, close and close_main ids must exist in the
         * layout, since their lookups are dereferenced without a check; only the cancel button may
         * be absent.
         */
        public void inflateLayout(Context context, String layoutName) {
            LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, layoutName), this);
            findViewById(ResUtil.getViewId(context, "noah_dialog_rewardvideo_btn_continue")).setOnClickListener(this);
            findViewById(ResUtil.getViewId(context, "noah_dialog_rewardvideo_btn_close")).setOnClickListener(this);
            // Passing null still marks the content container clickable on Android, so taps on it
            // are consumed there and never reach the root listener, which would resume the video.
            findViewById(ResUtil.getViewId(context, "noah_dialog_rewardvideo_close_main")).setOnClickListener(null);
            View cancelButton = findViewById(ResUtil.getViewId(context, "noah_dialog_rewardvideo_btn_cancel"));
            if (cancelButton != null) {
                cancelButton.setOnClickListener(this);
            }
            setOnClickListener(this);
        }

        /**
         * Requires inflateLayout first, and the layout must hold a TextView with this id.
         */
        public void setMessage(Context context, String message) {
            ((TextView) findViewById(ResUtil.getViewId(context, "noah_continue_message"))).setText(message);
        }
    }

    public interface RewardVideoCloseListener {
        void onCancel();

        void onContinueVideo();
    }

    /**
     * Message example: remaining 5 formats the close string with 5 as its argument, while
     * remaining 0 or below replaces it with the noah_msg_rewardvideo_get string, which takes no
     * argument.
     */
    public static void showCloseDialog(Context context, int remaining, RewardVideoCloseListener rewardVideoCloseListener) {
        final RewardVideoCloseView rewardVideoCloseView = new RewardVideoCloseView(context);
        rewardVideoCloseView.inflateLayout(context, "noah_adn_dialog_rewardvideo_close");
        String message = context.getResources().getString(ResUtil.getStringId(context, "noah_msg_rewardvideo_close"), remaining);
        if (remaining <= 0) {
            message = context.getResources().getString(ResUtil.getStringId(context, "noah_msg_rewardvideo_get"));
        }
        rewardVideoCloseView.setMessage(context, message);
        // The background is transparent, the dialog is centred and there is
        // no dim. The back key and outside touches cancel the dialog, which resumes the video.
        // dismiss() below does not fire this listener, so the caller gets one callback per choice.
        final CommonDialog dialog = new CommonDialog.Builder(context).setContentView(rewardVideoCloseView).setBackground(new ColorDrawable(Color.TRANSPARENT)).setGravity(Gravity.CENTER).setCancelable(true).setCanceledOnTouchOutside(true).setDimEnabled(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (rewardVideoCloseListener != null) {
                    rewardVideoCloseListener.onContinueVideo();
                }
            }
        }).show();
        // Because this listener is set after show(), each user choice first dismisses the dialog
        // and then forwards to the caller's listener, which may be null.
        rewardVideoCloseView.setOnRewardVideoCloseListener(new RewardVideoCloseListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                if (rewardVideoCloseListener != null) {
                    rewardVideoCloseListener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                dialog.dismiss();
                if (rewardVideoCloseListener != null) {
                    rewardVideoCloseListener.onContinueVideo();
                }
            }
        });
    }

    /**
     * Same flow as showCloseDialog, with a different layout and title string; a cancel button in
     * this layout also resumes the video rather than calling onCancel.
     */
    public static void showContinueDialog(Context context, int remaining, RewardVideoCloseListener rewardVideoCloseListener) {
        final RewardVideoCloseView rewardVideoCloseView = new RewardVideoCloseView(context);
        rewardVideoCloseView.inflateLayout(context, "noah_hc_reward_video_dialog");
        String message = context.getResources().getString(ResUtil.getStringId(context, "noah_hc_reward_video_dialog_title"), remaining);
        if (remaining <= 0) {
            message = context.getResources().getString(ResUtil.getStringId(context, "noah_msg_rewardvideo_get"));
        }
        rewardVideoCloseView.setMessage(context, message);
        final CommonDialog dialog = new CommonDialog.Builder(context).setContentView(rewardVideoCloseView).setBackground(new ColorDrawable(Color.TRANSPARENT)).setGravity(Gravity.CENTER).setCancelable(true).setCanceledOnTouchOutside(true).setDimEnabled(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (rewardVideoCloseListener != null) {
                    rewardVideoCloseListener.onContinueVideo();
                }
            }
        }).show();
        rewardVideoCloseView.setOnRewardVideoCloseListener(new RewardVideoCloseListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                if (rewardVideoCloseListener != null) {
                    rewardVideoCloseListener.onCancel();
                }
            }

            @Override
            public void onContinueVideo() {
                dialog.dismiss();
                if (rewardVideoCloseListener != null) {
                    rewardVideoCloseListener.onContinueVideo();
                }
            }
        });
    }
}
