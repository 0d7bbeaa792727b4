/*
 * Looks up the views of an inflated listitem_ad_draw_video row once, so an ad can be bound to them
 * without searching again. The constructor must get that layout's root; any id the layout lacks
 * leaves its field null.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/** The views of listitem_ad_draw_video: a user post look with an animated detail card. */
public class DrawVideoAdViewHolder {
    /**
     * Each field's type is inferred from findViewById, so the view at that id must be of that type
     * or the constructor throws ClassCastException.
     */
    public final ViewGroup layout_container_ad;
    public final ViewGroup video_layout;
    public final ImageView img_thumb;
    public final ImageView iv_head_icon;
    public final ImageView iv_app_icon;
    public final View iv_close;
    public final TextView user_nick_name;
    public final TextView tv_desc;
    public final TextView tv_app_name;
    public final TextView tv_app_desc;
    public final TextView tv_video_ad_action;
    public final TextView btn_video_ad_action;
    /**
     * ll_ad_detail and rl_ad_detail_card are held as plain Views, so any view type fits at those
     * ids.
     */
    public final View ll_ad_detail;
    public final View rl_ad_detail_card;
    public final ProgressBar pb_ad;

    public DrawVideoAdViewHolder(View root) {
        layout_container_ad = root.findViewById(R.id.layout_container_ad);
        video_layout = root.findViewById(R.id.video_layout);
        img_thumb = root.findViewById(R.id.img_thumb);
        iv_head_icon = root.findViewById(R.id.iv_head_icon);
        iv_app_icon = root.findViewById(R.id.iv_app_icon);
        iv_close = root.findViewById(R.id.iv_close);
        user_nick_name = root.findViewById(R.id.user_nick_name);
        tv_desc = root.findViewById(R.id.tv_desc);
        tv_app_name = root.findViewById(R.id.tv_app_name);
        tv_app_desc = root.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = root.findViewById(R.id.tv_video_ad_action);
        btn_video_ad_action = root.findViewById(R.id.btn_video_ad_action);
        ll_ad_detail = root.findViewById(R.id.ll_ad_detail);
        rl_ad_detail_card = root.findViewById(R.id.rl_ad_detail_card);
        pb_ad = root.findViewById(R.id.pb_ad);
    }
}
