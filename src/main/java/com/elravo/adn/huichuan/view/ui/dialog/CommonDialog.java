/*
 * Wraps one content view in a title-less dialog styled by the noah_AdnNoTitleDialog resource and
 * built through a fluent Builder. The Builder creates the dialog at once, so content, cancel
 * options and the cancel listener go straight onto it. Background, gravity and dimming are only
 * stored, and show applies them to the window.
 */
package com.elravo.adn.huichuan.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elravo.sdk.util.ResUtil;

/**
 * A dialog without a title around one content view; the Builder sets its window.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context, ResUtil.getStyleId(context, "noah_AdnNoTitleDialog"));
    }

    public static class Builder {
        private final CommonDialog dialog;
        private Drawable background;
        /**
         * -1 means no gravity was set, so show leaves the window's gravity as the style gives it.
         */
        private int gravity = -1;
        private boolean dimEnabled = true;

        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setContentView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.setCanceledOnTouchOutside(cancel);
            return this;
        }

        public Builder setDimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.setOnCancelListener(listener);
            return this;
        }

        public CommonDialog show() {
            // The window settings go in before dialog.show(), so the first frame already has them.
            // One Builder holds one dialog, so calling show again reapplies the settings to that
            // same instance.
            Window window = dialog.getWindow();
            if (background != null) {
                window.setBackgroundDrawable(background);
            }
            if (gravity != -1) {
                window.setGravity(gravity);
            }
            // Dimming stays on unless it was turned off; clearing FLAG_DIM_BEHIND leaves whatever
            // is behind the dialog at full brightness.
            if (!dimEnabled) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            dialog.show();
            return dialog;
        }
    }
}
