package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/** The countdown label over a ks draw video ad's own view. */
public class KSDrawVideoAdViewHolder {
    /**
     * No constructor fills this, so it stays null until assigned.
     */
    public TextView ad_video_time;
}
