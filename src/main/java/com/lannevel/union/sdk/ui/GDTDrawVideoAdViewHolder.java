/*
 * Looks up the views of an inflated listitem_gdt_ad_draw_video row once, for binding a gdt ad. The
 * constructor must get that layout's root, and a missing id leaves its field null.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/** The views of listitem_gdt_ad_draw_video: gdt's container and media view, an info bar and a detail card. */
public class GDTDrawVideoAdViewHolder {
    /**
     * The layout must use gdt's NativeAdContainer here and its MediaView at video_layout, since
     * the found views are cast to these types; any other type throws ClassCastException at
     * construction.
     */
    public final NativeAdContainer layout_container_ad;
    public final MediaView video_layout;
    /**
     * Likewise, adInfoContainer must be a RelativeLayout.
     */
    public final RelativeLayout adInfoContainer;
    public final TextView ad_video_time;
    public final TextView tv_ad_desc;
    public final TextView ad_title;
    public final TextView ad_action;
    /**
     * Fields typed View accept any view at their id.
     */
    public final View layoutTitle;
    public final View layoutAction;
    public final View rl_ad_detail_card;
    public final TextView tv_app_name;
    public final TextView tv_app_desc;
    public final TextView tv_video_ad_action;
    public final ImageView iv_app_icon;
    public final View iv_close;

    public GDTDrawVideoAdViewHolder(View root) {
        layout_container_ad = root.findViewById(R.id.layout_container_ad);
        video_layout = root.findViewById(R.id.video_layout);
        adInfoContainer = root.findViewById(R.id.adInfoContainer);
        ad_video_time = root.findViewById(R.id.ad_video_time);
        tv_ad_desc = root.findViewById(R.id.tv_ad_desc);
        ad_title = root.findViewById(R.id.ad_title);
        ad_action = root.findViewById(R.id.ad_action);
        layoutTitle = root.findViewById(R.id.layoutTitle);
        layoutAction = root.findViewById(R.id.layoutAction);
        rl_ad_detail_card = root.findViewById(R.id.rl_ad_detail_card);
        tv_app_name = root.findViewById(R.id.tv_app_name);
        tv_app_desc = root.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = root.findViewById(R.id.tv_video_ad_action);
        iv_app_icon = root.findViewById(R.id.iv_app_icon);
        iv_close = root.findViewById(R.id.iv_close);
    }
}
