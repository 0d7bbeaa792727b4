/*
 * Stand-in for the draw video ads the Kuaishou (ks) ad SDK loads, which no registry serves.
 * KsLoadManager makes one per ad name. Its view shows the name as title; it counts as shown and
 * plays while attached to a window, and a click on it is the ad's click.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class DrawAd implements KsDrawAd {
    private final String name;
    private LinearLayout view;
    private AdInteractionListener listener;

    DrawAd(String name) {
        this.name = name;
    }

    @Override
    public View getDrawView(Context context) {
        if (this.view == null) {
            this.view = new LinearLayout(context);
            this.view.setOrientation(LinearLayout.VERTICAL);
            for (String text : new String[] {this.name, "Video of " + this.name, "Open"}) {
                TextView textView = new TextView(context);
                textView.setText(text);
                this.view.addView(textView);
            }
            this.view.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onAdClicked();
                }
            });
            this.view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) {
                        listener.onAdShow();
                        listener.onVideoPlayStart();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (listener != null) {
                        listener.onVideoPlayPause();
                    }
                }
            });
        }
        return this.view;
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }
}
