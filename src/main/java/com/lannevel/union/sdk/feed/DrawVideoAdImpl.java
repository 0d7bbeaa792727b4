/*
 * Adapts a draw video ad from one of several sources to the UnionDrawVideoAd interface. The source
 * tag goes in adSource and the ad goes in the one matching field. setInteractionListener does the
 * real setup: it builds self-rendered layouts for "tt" feed and "gdt" ads, asks "adx" and "tt"
 * express ads to render themselves, and hands back the "ks" view at once. Each source's callbacks
 * are forwarded to the caller's listeners and to AdReporter, and shows from "tt", "ks" and "gdt"
 * ads trigger a preload for the same slot. All callbacks share playStartTime, countDownTimer and
 * remainingTime, which measure play time and run the scene 1 countdown. In the "tt" feed default
 * layout, render() reads the holder that setInteractionListener creates, so setInteractionListener
 * must be called first.
 */
package com.lannevel.union.sdk.feed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.loader.TtAdLoader;
import com.lannevel.union.sdk.manager.AdManager;
import com.lannevel.union.sdk.report.AdReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constructor sets one of the five ad fields below, and adSource holds the matching tag.
 * Every public method dispatches on that tag plus a null check of the matching field, so at most
 * one branch runs per call.
 */
public final class DrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Self-rendered "tt" ad, laid out by this class. destroy() calls its destroy method, while
     * release() only drops the reference.
     */
    private TTDrawFeedAd ttFeedAd;
    /**
     * Template "tt" ad that renders its own view. It shares the "tt" tag with ttFeedAd, and the
     * null checks tell the two apart.
     */
    private TTNativeExpressAd ttExpressAd;
    private KsDrawAd ksDrawAd;
    /**
     * "adx" ad. Its own render() and startVideo() do the work, and release() destroys it and
     * clears the field.
     */
    private LiquidDrawVideoAd adxDrawAd;
    /**
     * "gdt" ad. createGdtView binds it to an inflated layout, and destroy() and resume() pass
     * through to it.
     */
    private NativeUnifiedADData gdtAd;

    /**
     * Milliseconds when playback last started or resumed. It is 0 after a pause report.
     */
    long playStartTime = 0;

    /**
     * Metadata handed to every AdReporter call. videoDuration is read as milliseconds:
     * getVideoDuration divides it by 1000 and the countdown timers use it directly as their
     * length.
     */
    AdInfo adInfo;
    /**
     * Passed to preloadDrawAdWf after each show so the next ad for the same slot starts loading.
     * The "tt" feed constructor also reads the scene from it.
     */
    UnionAdSlot adSlot;
    /**
     * Set once by setInteractionListener. Later calls are ignored until release() clears it.
     */
    InteractionListener interactionListener;
    CustomItemClickListener customItemClickListener;
    /**
     * Read at the moment each video callback fires, so it may be set before or after
     * setInteractionListener.
     */
    VideoListener videoListener;
    /**
     * Root view of the self-rendered "tt" feed and "gdt" layouts, which getDrawView returns. It
     * stays null until setInteractionListener builds it.
     */
    private View drawView;
    /**
     * The default covers both "tt" constructors, which never assign the tag.
     */
    private String adSource = "tt";

    /**
     * Construction time in milliseconds. getCacheTime and isValid measure ad age from it.
     */
    private long createTime = 0;
    /**
     * For the "tt" feed, 1, 2 and 3 pick the compact layout and any other value picks the
     * detail-card layout. Scene 1 adds the countdown label, and scene 3 hides the info block until
     * it slides in. The "tt" express and "adx" constructors leave it at 0.
     */
    int scene;
    /**
     * Holder for the "tt" feed detail-card layout. render() and the delayed posts read it, and
     * release() clears it.
     */
    DrawVideoAdViewHolder drawViewHolder;
    /**
     * Holder for the "tt" feed compact layout, built in setInteractionListener for scenes 1 to 3.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    /**
     * Set inside createGdtView. The click, media and status callbacks read it later; after
     * release() it is null and their try blocks absorb the failure.
     */
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    KSDrawVideoAdViewHolder ksViewHolder;

    /**
     * The scene comes from the slot, so adSlot must be non-null for this constructor.
     */
    public DrawVideoAdImpl(final TTDrawFeedAd ad, AdInfo adInfo, UnionAdSlot adSlot) {
        this.ttFeedAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
        this.scene = adSlot.getScene();
    }

    /**
     * Neither scene nor adSource is assigned here, so this ad keeps scene 0 and the "tt" tag.
     */
    public DrawVideoAdImpl(final TTNativeExpressAd ad, AdInfo adInfo, UnionAdSlot adSlot) {
        this.ttExpressAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * Unlike the "tt" feed constructor, the scene is passed in rather than read from the slot.
     */
    public DrawVideoAdImpl(final KsDrawAd ksDrawAd, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.adSource = "ks";
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.scene = scene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public DrawVideoAdImpl(final LiquidDrawVideoAd ad, AdInfo adInfo, UnionAdSlot adSlot) {
        this.adSource = "adx";
        this.adxDrawAd = ad;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    /**
     * The scene is passed in. createGdtView uses 0, 1 and 3 to choose which parts of the layout to
     * show.
     */
    public DrawVideoAdImpl(NativeUnifiedADData ad, AdInfo adInfo, int scene, UnionAdSlot adSlot) {
        this.adSource = "gdt";
        this.gdtAd = ad;
        this.adInfo = adInfo;
        this.scene = scene;
        this.adSlot = adSlot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Converts dp to pixels and rounds to nearest by adding 0.5 before truncating. For example, 28
     * dp at density 2.625 gives 73.5, which becomes 74.0 and then 74 px.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5F);
    }

    /**
     * Inflates the "gdt" layout, fills it according to scene, and registers click and creative
     * views with the SDK. It binds a media view only for pattern type 2, then attaches the event
     * listener. It returns null only for a null ad; otherwise it returns the inflated root.
     */
    private View createGdtView(final NativeUnifiedADData ad) {
        if (ad == null) {
            return null;
        }

        // Uses the SDK tool's context, not an activity. The download dialog below is still shown
        // only when a live current activity exists.
        final Context context = AdUnionTool.getAdTool().getContext();
        View gdtView = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(gdtView);
        // Any exception in this block is only logged, and that also skips bindAdToView. The media
        // binding and event listener below are attached regardless.
        try {
            // Scene 3 starts with the info block hidden, and the exposure handler slides it in
            // later. Scene 3 also takes the else branch below for the description text.
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            // Scene 1 shows the fixed reward description. The time label appears only when a
            // positive duration is known, because the countdown in onVideoStart writes into it.
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (adInfo != null && adInfo.videoDuration > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(ad.getTitle());
            }

            // Views in clickViewList and creativeViewList are handed to bindAdToView. Their taps
            // are handled by the SDK rather than by local listeners.
            final List<View> clickViewList = new ArrayList<>();
            List<View> creativeViewList = new ArrayList<>();

            // Scene 0 swaps the info block for the detail card with icon, name, title and action
            // button.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                // Starts empty so that a missing app info object falls through to the
                // adInfo.appName fallback below.
                String publisher ="";
                if (ad.getAppMiitInfo()!=null){
                    publisher = ad.getAppMiitInfo().getAppName();
                }
                // The fallback also applies when the SDK returns an empty name. If adInfo is null
                // too, the label is set to the empty string.
                if (TextUtils.isEmpty(publisher) && adInfo != null) {
                    publisher = adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(publisher);
                gdtViewHolder.tv_app_desc.setText(ad.getTitle());
                // App ads get the download label and all others get the landing label.
                // onADStatusChanged later overwrites this as the download state moves.
                gdtViewHolder.tv_video_ad_action.setText(ad.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                creativeViewList.add(gdtViewHolder.iv_app_icon);
                clickViewList.add(gdtViewHolder.tv_video_ad_action);

                Glide.with(context).load(ad.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                // Closing only hides the card. The ad stays bound and status updates keep
                // rewriting the card's button text.
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });
            } else {
                // Every scene except 0 takes this branch, including 1 and 3.
                gdtViewHolder.ad_title.setText(ad.getTitle());
                gdtViewHolder.ad_action.setText(ad.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // The icon URL is written into adInfo so the download dialog below can show it. A
                // null adInfo throws here into the catch, which leaves the view unbound.
                adInfo.iconUrl = ad.getIconUrl();

                // A non-app title is a creative view handled by the SDK. An app title is left
                // unregistered so that its own listener can ask for confirmation first.
                if (!ad.isAppAd()) {
                    creativeViewList.add(gdtViewHolder.layoutTitle);
                } else {
                    // 应用类广告点击标题时先弹出下载确认框
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming taps layoutAction, which is registered in clickViewList,
                            // so the SDK handles the download as if the button were pressed.
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onDownload() {
                                    gdtViewHolder.layoutAction.performClick();
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }
                                }
                            }, adInfo);
                            // onTitleClick is sent with the pattern type on every title tap, even
                            // when the dialog below is not shown.
                            if (customItemClickListener != null) {
                                customItemClickListener.onTitleClick(ad.getAdPatternType());
                            }
                            // The dialog is built on each tap but shown only when a current
                            // activity exists and is neither destroyed nor finishing.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null
                                    && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                dialog.show();
                            }
                        }
                    });
                }

                // The action button is registered as a click view in every scene other than 0.
                clickViewList.add(gdtViewHolder.layoutAction);
            }

            // This runs after both lists are complete. Views added to the lists afterwards would
            // not be registered.
            ad.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickViewList, creativeViewList);

        } catch (Exception e) {
            Log.d("uad", "gdtAdViewHolder.exception=" + e.getMessage());
        }

        // A media view is bound only when the pattern type is 2. Other types get no video
        // callbacks, so no play time, completion or countdown is handled for them.
        if (ad.getAdPatternType() == 2) {
            // The options play with sound, mute the detail page and hide the progress bar. The
            // auto-play policy value is passed through unchanged.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);

            ad.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                }

                @Override
                public void onVideoLoading() {
                }

                @Override
                public void onVideoCompleted() {
                    // Completion is reported once per SDK call. The label is forced to "0s"
                    // because the countdown may stop on a whole second above zero.
                    AdReporter.reportVideoComplete(adInfo);

                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }

                    if (gdtViewHolder.ad_video_time != null) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                @Override
                public void onVideoReady() {
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    // Marks the start of a play span. onVideoPause reports the time elapsed since
                    // this value.
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }

                    // Scene 1 with a known duration restarts the countdown from the full length,
                    // so a second start after completion counts down again from the top.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        // Cancels any timer left by an earlier start or resume so that two timers
                        // never write the label at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        // For example, a videoDuration of 15000 gives a 15000 ms timer with ticks
                        // every 1000 ms.
                        remainingTime = (long) adInfo.videoDuration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    // remainingTime drops by exactly 1000 per tick, whatever the
                                    // real elapsed time. With 15000 ms and four ticks before a
                                    // pause, it holds 11000 for the resume.
                                    remainingTime = remainingTime - 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        // Integer division drops the fraction, so 9800 ms shows as
                                        // "9s".
                                        gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }

                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoResume() {
                    // A resume starts a fresh timer from remainingTime without checking the scene.
                    // Only the scene 1 start sets remainingTime above its initial 0, so other
                    // scenes get no timer here.
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }

                    BLogger.d("UAD_LOG", "onVideoResume");
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    // After the countdown has used up its time, remainingTime is 0 or less and no
                    // new timer is made.
                    if (remainingTime > 0) {
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                // Reports the time since the last start or resume, then zeroes playStartTime.
                @Override
                public void onVideoPause() {
                    AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;

                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }

                    BLogger.d("UAD_LOG", "onVideoPause");
                    // The timer is cancelled but kept. remainingTime still holds the time left,
                    // and onVideoResume builds a new timer from it.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onVideoStop() {
                }

                @Override
                public void onVideoError(AdError adError) {
                    if (videoListener != null) {
                        videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                    }

                    // Besides the listener, each error is reported with the unit id, the "gdt"
                    // tag, code 60009 and the SDK's code and message. adInfo must be non-null
                    // here.
                    AdReporter.reportError(adInfo.unitId, "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }

                @Override
                public void onVideoClicked() {

                }
            });
        }

        // Exposure, status change, click and error events are routed to the caller's listener,
        // AdReporter and the view holder.
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (interactionListener != null) {
                    // The caller gets a null view and type 0 because this event carries neither.
                    interactionListener.onAdShow(null, 0);
                }

                // Show and impression are reported back to back, then the next draw ad for the
                // same slot starts preloading.
                AdReporter.reportShow(adInfo);
                AdReporter.reportImpression(adInfo);
                AdManager.getInstance().preloadDrawAdWf(adSlot);
                // 场景3：曝光3秒后广告信息从底部滑入
                if (null != gdtViewHolder && scene == 3) {
                    try {
                        if (gdtViewHolder.adInfoContainer != null) {
                            final RelativeLayout container = gdtViewHolder.adInfoContainer;
                            container.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != container) {
                                        // The y offset runs from 1.0 to 0.0 of the container's own
                                        // height, so the block starts one full height below its
                                        // resting place.
                                        final TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                                                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                        animation.setDuration(400);

                                        container.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Visibility is switched in the same runnable that
                                                // starts the animation, so the block never appears
                                                // at its final spot before sliding.
                                                container.setVisibility(View.VISIBLE);
                                                container.startAnimation(animation);
                                            }
                                        }, 500);
                                    }
                                }
                            }, 3000);
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onADStatusChanged() {
                // Non-app ads always show the landing label. For app ads, the SDK's status code
                // picks the text on both action views, and codes not listed fall through to the
                // landing label.
                try {
                    if (!ad.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);

                        return;
                    }

                    switch (ad.getAppStatus()) {
                        case 0:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);

                            break;
                        case 1:
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);

                            break;
                        case 4:
                            // The progress percentage is appended to the label on every status
                            // change. For example, a progress of 42 ends the text with "42%".
                            gdtViewHolder.ad_action.setText("下载" + ad.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + ad.getProgress() + "%");

                            break;
                        case 8:
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");

                            break;
                        case 16:
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");

                            break;
                        // Code 32 shows the same download label as code 0.
                        case 32:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);

                            break;
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    // Clicks reach the caller with a null view and type 0, then a click is
                    // reported.
                    interactionListener.onAdClick(null, 0);
                }

                AdReporter.reportClick(adInfo);
            }

            @Override
            public void onADError(AdError adError) {
                // Errors from the event listener reach the caller as a render failure with a null
                // view.
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, adError.getErrorMsg(), adError.getErrorCode());
                }
            }
        });

        return gdtView;
    }

    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(adSource) && adxDrawAd != null) {
            // Posting to the main looper lets render() be called from any thread for "adx". The
            // video starts on a later main-thread pass, not during this call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });

            return;
        }

        // Only the detail-card layout has drawViewHolder. Scenes 1 to 3 use ttViewHolder and skip
        // this block.
        if ("tt".equalsIgnoreCase(adSource) && ttFeedAd != null && scene != 1 && scene != 2 && scene != 3) {
            // Cancels an animator from an earlier render() so that only one drives the details.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Resets the button, card and details to their start state, so each render() replays
            // the same sequence. The card is parked 1000 px to the left, where its slide-in
            // starts.
            drawViewHolder.btn_video_ad_action.setVisibility(View.GONE);
            drawViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
            drawViewHolder.rl_ad_detail_card.setTranslationX(-1000f);
            drawViewHolder.rl_ad_detail_card.clearAnimation();

            drawViewHolder.ll_ad_detail.setTranslationX(0f);
            drawViewHolder.ll_ad_detail.clearAnimation();

            drawViewHolder.btn_video_ad_action.setSelected(false);

            // The detail animation comes from a resource and targets ll_ad_detail. When it ends,
            // the listener slides the card in.
            animator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
            animator.setTarget(drawViewHolder.ll_ad_detail);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // These handlers bind to the calling thread's looper and are never removed.
                    // Cancelling the animator does not stop them, so a re-render within 5 s still
                    // gets the earlier posts; after release() they find no holder and do nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (drawViewHolder != null) {
                                drawViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 3000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (drawViewHolder != null) {
                                drawViewHolder.btn_video_ad_action.setSelected(true);
                            }
                        }
                    }, 5000);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // release() cancels the animator after dropping the holder, which ends it here.
                    if (drawViewHolder == null) {
                        return;
                    }
                    drawViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                    // The card slides from -1000 px to 0 over 300 ms. The close handler's listener
                    // on this same property animator also sees this end, but its -1000 check skips
                    // it.
                    drawViewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animator.start();
        }
    }

    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(adSource) && adxDrawAd != null) {
            return adxDrawAd.getView();
        }
        if ("tt".equalsIgnoreCase(adSource) && ttFeedAd != null) {
            return drawView;
        }

        if ("tt".equalsIgnoreCase(adSource) && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }

        if ("ks".equalsIgnoreCase(adSource) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }

        if ("gdt".equalsIgnoreCase(adSource) && gdtAd != null) {
            return drawView;
        }

        return null;
    }

    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(adSource) && adxDrawAd != null) {
            return adxDrawAd.getDuration();
        }
        if ("tt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        }
        if ("ks".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        }
        if ("gdt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.videoDuration / 1000.0;
        }

        return 0;
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public String getSource() {
        return adSource;
    }

    @Override
    public String getCacheTime() {
        return "" + (System.currentTimeMillis() - createTime) / 1000;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        if (interactionListener != null) {
            return;
        }

        interactionListener = listener;
        if ("adx".equalsIgnoreCase(adSource) && adxDrawAd != null) {
            // The "adx" wrapper forwards only render success to the caller's listener, and its
            // show, click and failure callbacks do nothing.
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {

                }

                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }
            });
            // Rendering starts only after the listener is attached, so the success callback has
            // somewhere to go.
            adxDrawAd.render();
            return;
        }

        if ("tt".equalsIgnoreCase(adSource) && ttFeedAd != null) {
            // Scenes 1 to 3 use the compact layout with ttViewHolder, and every other scene uses
            // the detail-card layout in the else branch.
            if (scene == 1 || scene == 2 || scene == 3) {
                final Context context = AdUnionTool.getAdTool().getContext();
                ttFeedAd.setCanInterruptVideoPlay(true);
                View selfRenderView = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
                ttViewHolder = new TTDrawVideoAdViewHolder(selfRenderView);

                // Scene 3 starts with the info block hidden, and the onAdShow handler below slides
                // it in.
                if (scene == 3) {
                    ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                } else {
                    ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                }

                ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                // The SDK's own video view is added to video_layout once all listeners are set.
                View videoView = ttFeedAd.getAdView();
                ttFeedAd.setCanInterruptVideoPlay(true);

                // The cover image is loaded only when the SDK gives both an image object and a
                // URL. Otherwise img_thumb keeps the layout's default.
                if (ttFeedAd.getVideoCoverImage() != null && ttFeedAd.getVideoCoverImage().getImageUrl() != null) {
                    Glide.with(context).load(ttFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                }
                ttViewHolder.ad_title.setText(ttFeedAd.getTitle());
                // The action label depends on whether the interaction type is download, the same
                // rule the title click uses below.
                ttViewHolder.ad_action.setText(ttFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // As in the "gdt" layout, scene 1 shows the reward text and a time label only for
                // a known positive duration.
                if (scene == 1) {
                    if (adInfo != null && adInfo.videoDuration > 0) {
                        ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                    } else {
                        ttViewHolder.ad_video_time.setVisibility(View.GONE);
                    }
                    ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                } else {
                    ttViewHolder.ad_video_time.setVisibility(View.GONE);
                    ttViewHolder.tv_ad_desc.setText(ttFeedAd.getTitle());
                }

                // The container is always a click view, and creativeViews stays empty in this
                // layout. The title joins clickViews only for non-download ads.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(ttViewHolder.layout_container_ad);

                List<View> creativeViews = new ArrayList<>();

                if (ttFeedAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    clickViews.add(ttViewHolder.layoutTitle);
                } else {
                    // 应用类广告点击标题时先弹出下载确认框
                    ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onDownload() {
                                    // Confirming taps layoutAction, which is registered as a click
                                    // view below, so the SDK starts the download.
                                    ttViewHolder.layoutAction.performClick();

                                    if (customItemClickListener != null) {
                                        customItemClickListener.onDownload();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (customItemClickListener != null) {
                                        customItemClickListener.onCancel();
                                    }
                                }
                            }, adInfo);
                            if (customItemClickListener != null) {
                                customItemClickListener.onTitleClick(ttFeedAd.getInteractionType());
                            }
                            // The dialog opens only while a current activity exists and is not
                            // destroyed or finishing. onTitleClick has already been sent by then.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null
                                    && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                dialog.show();
                            }
                        }
                    });
                }
                // The action button is registered for every interaction type.
                clickViews.add(ttViewHolder.layoutAction);

                // Only onAdCreativeClick reports a click and notifies the caller; onAdClicked is
                // left empty.
                ttFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        AdReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdClick(view, 0);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        // Show and impression are reported, and then the next draw ad for this
                        // slot is preloaded, as in the other sources.
                        if (interactionListener != null) {
                            interactionListener.onAdShow(null, 0);
                        }

                        AdReporter.reportShow(adInfo);
                        AdReporter.reportImpression(adInfo);
                        AdManager.getInstance().preloadDrawAdWf(adSlot);
                        // 场景3：曝光3秒后广告信息从底部滑入
                        if (null != ttViewHolder && scene == 3) {
                            try {
                                if (ttViewHolder.adInfoContainer != null) {
                                    final RelativeLayout container = ttViewHolder.adInfoContainer;
                                    container.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (null != container) {
                                                final TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                                                        0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                                                        TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                                                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                                                animation.setDuration(400);

                                                container.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        container.setVisibility(View.VISIBLE);
                                                        container.startAnimation(animation);
                                                    }
                                                }, 500);
                                            }
                                        }
                                    }, 3000);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                // Forwards every video event to videoListener. It also measures play spans for
                // AdReporter and runs the scene 1 countdown in ttViewHolder.ad_video_time.
                ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                    @Override
                    public void onVideoLoad(TTFeedAd ttFeedAd) {
                        if (videoListener != null) {
                            videoListener.onVideoLoad();
                        }
                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                        if (videoListener != null) {
                            videoListener.onVideoError(errorCode, extraCode);
                        }
                        // The report joins the two codes with a colon. For example, codes 5 and 12
                        // give "5:12".
                        AdReporter.reportError(adInfo.unitId, "tt", 60009, errorCode + ":" + extraCode);
                    }

                    @Override
                    public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdStartPlay();
                        }

                        // Starts or restarts the countdown only for scene 1 with a positive known
                        // duration, cancelling any earlier timer first.
                        if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            remainingTime = (long) adInfo.videoDuration;
                            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        // Each tick removes 1000 ms from remainingTime, so a later
                                        // continue event starts from the count left at the pause.
                                        remainingTime = remainingTime - 1000;
                                        if (millisUntilFinished < 0) {
                                            ttViewHolder.ad_video_time.setText("0s");
                                        } else {
                                            ttViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                        }
                                    } catch (Exception e) {
                                    }

                                    BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                }

                                @Override
                                public void onFinish() {

                                }
                            };
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdContinuePlay();
                        }

                        // The paused scene 1 countdown goes on from the time left.
                        if (scene == 1 && adInfo != null && remainingTime > 0) {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            countDownTimer = new CountDownTimer(remainingTime, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    try {
                                        remainingTime = remainingTime - 1000;
                                        if (millisUntilFinished < 0) {
                                            ttViewHolder.ad_video_time.setText("0s");
                                        } else {
                                            ttViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                        }
                                    } catch (Exception e) {
                                    }
                                    BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                                }

                                @Override
                                public void onFinish() {

                                }
                            };
                            countDownTimer.start();
                        }
                    }

                    @Override
                    public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                        // Reports the span since the last start or continue and zeroes
                        // playStartTime, the same pattern as the other sources.
                        AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                        playStartTime = 0;

                        if (videoListener != null) {
                            videoListener.onVideoAdPaused();
                        }

                        // The timer is cancelled but not cleared. The continue handler replaces it
                        // with a new one built from remainingTime.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }

                    @Override
                    public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                        // Completion is reported without touching the countdown, so the label
                        // keeps its last tick.
                        AdReporter.reportVideoComplete(adInfo);
                        if (videoListener != null) {
                            videoListener.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                        if (videoListener != null) {
                            videoListener.onProgressUpdate(current, duration);
                        }
                    }
                });

                // 下载类广告：上报下载开始与下载完成
                if (ttFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    // Attached only for download ads. onDownloadActive can fire many times, so the
                    // flags in this anonymous listener keep the start and finish reports to one
                    // each.
                    ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {

                        }

                        // Kept per listener object, so a second setInteractionListener after
                        // release() gets fresh flags.
                        private boolean downloadStarted = false;

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!downloadStarted) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");

                                AdReporter.reportDownloadStart(adInfo);
                                downloadStarted = true;
                            }
                        }

                        private boolean downloadFinished = false;

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            if (!downloadFinished) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");

                                AdReporter.reportDownloadFinish(adInfo);

                                // The finish report is sent even with a null adInfo, but
                                // installation runs only when adInfo can supply the package name.
                                if (adInfo != null) {
                                    String pkg = adInfo.packageName;
                                    Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + pkg);

                                    TtAdLoader.installApp(pkg, adInfo);
                                }

                                downloadFinished = true;
                            }
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            // Failures are only logged and the flags are not reset, so a retried
                            // download reports neither start nor finish again.
                            Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }
                    });
                }

                // Clears video_layout before adding the SDK view so it holds exactly one child.
                ttViewHolder.video_layout.removeAllViews();
                ttViewHolder.video_layout.addView(videoView);

                // The root is stored only after every listener is attached, so getDrawView never
                // returns a half-built compact layout.
                drawView = selfRenderView;
            } else {
                final Context context = AdUnionTool.getAdTool().getContext();
                ttFeedAd.setCanInterruptVideoPlay(true);
                View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                // The detail-card layout. Its holder is what render() animates and what the close
                // button's slide-out moves.
                drawViewHolder = new DrawVideoAdViewHolder(itemView);
                drawViewHolder.video_layout.setVisibility(View.VISIBLE);

                View videoAdView = ttFeedAd.getAdView();
                ttFeedAd.setCanInterruptVideoPlay(true);

                // Both icons share the same image. When the SDK has no icon URL they fall back to
                // the ad logo bitmap.
                if (ttFeedAd.getIcon() != null && ttFeedAd.getIcon().getImageUrl() != null) {
                    Glide.with(context).load(ttFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_head_icon);
                    Glide.with(context).load(ttFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_app_icon);
                } else {
                    drawViewHolder.iv_head_icon.setImageBitmap(ttFeedAd.getAdLogo());
                    drawViewHolder.iv_app_icon.setImageBitmap(ttFeedAd.getAdLogo());
                }

                if (ttFeedAd.getVideoCoverImage() != null && ttFeedAd.getVideoCoverImage().getImageUrl() != null) {
                    Glide.with(context).load(ttFeedAd.getVideoCoverImage().getImageUrl()).into(drawViewHolder.img_thumb);
                }

                // The title fills both the nickname and the app name, and the description fills
                // both description views.
                drawViewHolder.user_nick_name.setText(ttFeedAd.getTitle());
                drawViewHolder.tv_app_name.setText(ttFeedAd.getTitle());

                drawViewHolder.tv_desc.setText(ttFeedAd.getDescription());
                drawViewHolder.tv_app_desc.setText(ttFeedAd.getDescription());

                // The logo is sized to 28 by 16 dp so it sits inline with the text.
                Drawable logoDrawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                logoDrawable.setBounds(0, 0, dpToPx(context, 28), dpToPx(context, 16));
                ImageSpan imageSpan = new ImageSpan(logoDrawable);
                SpannableString spannableString = new SpannableString(" ad");
                // The span covers characters 1 to 3 of " ad", so the two letters draw as the logo,
                // with the leading space as a gap after the appended description.
                spannableString.setSpan(imageSpan, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                drawViewHolder.tv_desc.append(spannableString);

                drawViewHolder.video_layout.removeAllViews();
                drawViewHolder.video_layout.addView(videoAdView);

                // The progress bar's maximum is in milliseconds: 15.5 s becomes 15500.
                int videoDurationMs = (int) (ttFeedAd.getVideoDuration() * 1000);
                drawViewHolder.pb_ad.setMax(videoDurationMs);
                // Slides the card out to -1000 px over 300 ms. The end listener then brings the
                // details back, as its own comment explains.
                drawViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        drawViewHolder.rl_ad_detail_card.animate().translationX(-1000).setDuration(300).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The listener also fires after render()'s slide-in and after a
                                // cancelled slide. Only a card that finished at exactly -1000
                                // brings the details back to 0, and only before release().
                                if (drawViewHolder != null && drawViewHolder.rl_ad_detail_card.getTranslationX() == -1000f) {
                                    drawViewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        }).start();
                    }
                });

                drawViewHolder.tv_video_ad_action.setSelected(true);

                // A button text equal to the view_detail string gets " >" appended on both
                // buttons, and any other text is shown unchanged.
                if (context.getResources().getString(R.string.view_detail).equals(ttFeedAd.getButtonText())) {
                    drawViewHolder.btn_video_ad_action.setText(ttFeedAd.getButtonText() + " >");
                    drawViewHolder.tv_video_ad_action.setText(ttFeedAd.getButtonText() + " >");
                } else {
                    drawViewHolder.btn_video_ad_action.setText(ttFeedAd.getButtonText());
                    drawViewHolder.tv_video_ad_action.setText(ttFeedAd.getButtonText());
                }

                // The container and both action buttons are click views, and creativeViews stays
                // empty.
                List<View> clickViews = new ArrayList<>();
                clickViews.add(drawViewHolder.layout_container_ad);

                List<View> creativeViews = new ArrayList<>();
                clickViews.add(drawViewHolder.btn_video_ad_action);
                clickViews.add(drawViewHolder.tv_video_ad_action);

                // Same reporting as the compact layout: clicks count only through
                // onAdCreativeClick, and each show reports, then preloads the slot.
                ttFeedAd.registerViewForInteraction(drawViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        AdReporter.reportClick(adInfo);
                        if (interactionListener != null) {
                            interactionListener.onAdClick(view, 0);
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        if (interactionListener != null) {
                            interactionListener.onAdShow(null, 0);
                        }

                        AdReporter.reportShow(adInfo);
                        AdReporter.reportImpression(adInfo);
                        AdManager.getInstance().preloadDrawAdWf(adSlot);
                    }
                });

                // This layout has no countdown, so the listener only forwards events and measures
                // play spans.
                ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                    @Override
                    public void onVideoLoad(TTFeedAd ttFeedAd) {
                        if (videoListener != null) {
                            videoListener.onVideoLoad();
                        }
                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                        if (videoListener != null) {
                            videoListener.onVideoError(errorCode, extraCode);
                        }
                        // adInfo must be non-null for this report, which joins the two codes with
                        // a colon.
                        AdReporter.reportError(adInfo.unitId, "tt", 60009,
                                errorCode + ":" + extraCode);
                    }

                    @Override
                    public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdStartPlay();
                        }
                    }

                    @Override
                    public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                        playStartTime = System.currentTimeMillis();
                        if (videoListener != null) {
                            videoListener.onVideoAdContinuePlay();
                        }
                    }

                    @Override
                    public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                        AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                        playStartTime = 0;

                        if (videoListener != null) {
                            videoListener.onVideoAdPaused();
                        }
                    }

                    @Override
                    public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                        AdReporter.reportVideoComplete(adInfo);
                        if (videoListener != null) {
                            videoListener.onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                        if (videoListener != null) {
                            videoListener.onProgressUpdate(current, duration);
                        }
                    }
                });

                // 下载类广告：上报下载开始与下载完成
                if (ttFeedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    // Same once-only start and finish reporting as the compact layout, with its
                    // own flags.
                    ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {

                        }

                        private boolean downloadStarted = false;

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!downloadStarted) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");

                                AdReporter.reportDownloadStart(adInfo);
                                downloadStarted = true;
                            }
                        }

                        private boolean downloadFinished = false;

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            if (!downloadFinished) {
                                Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");

                                AdReporter.reportDownloadFinish(adInfo);

                                if (adInfo != null) {
                                    String pkg = adInfo.packageName;
                                    Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + pkg);

                                    TtAdLoader.installApp(pkg, adInfo);
                                }

                                downloadFinished = true;
                            }
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }
                    });
                }
                // The root is stored once setup is complete. getDrawView and the onRenderSuccess
                // call below both rely on it.
                drawView = itemView;
            }

            // Both "tt" feed layouts report success at once with zero size, which requires a
            // non-null listener.
            interactionListener.onRenderSuccess(drawView, 0f, 0f);

            return;
        }

        if ("gdt".equalsIgnoreCase(adSource) && gdtAd != null) {
            // createGdtView returns null only for a null ad, which the check above excludes, so
            // the caller receives the inflated layout.
            drawView = createGdtView(gdtAd);
            interactionListener.onRenderSuccess(drawView, 0f, 0f);

            return;
        }

        // The express ad renders itself, and success or failure reaches the caller through
        // onRenderSuccess and onRenderFail of the express listener, not from here.
        if ("tt".equalsIgnoreCase(adSource) && ttExpressAd != null) {
            ttExpressAd.setCanInterruptVideoPlay(true);
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (interactionListener != null) {
                        // The SDK's view and type are passed through, unlike the self-rendered
                        // paths, which send null and 0.
                        interactionListener.onAdClick(view, type);
                    }

                    AdReporter.reportClick(adInfo);
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(view, type);
                    }

                    AdReporter.reportShow(adInfo);
                    AdReporter.reportImpression(adInfo);
                    AdManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (interactionListener != null) {
                        interactionListener.onRenderFail(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (interactionListener != null) {
                        interactionListener.onRenderSuccess(view, width, height);
                    }
                }
            });
            // Forwards video events and measures play spans, with no countdown for this ad type.
            ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int code, int subCode) {
                    if (videoListener != null) {
                        videoListener.onVideoError(code, subCode);
                    }
                    // As with the other sources, adInfo must be non-null for this report.
                    AdReporter.reportError(adInfo.unitId, "tt", 60009, code + ":" + subCode);
                }

                @Override
                public void onVideoAdStartPlay() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;

                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    if (videoListener != null) {
                        videoListener.onProgressUpdate(current, duration);
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    AdReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onClickRetry() {

                }
            });

            // 下载类广告：上报下载开始与下载完成
            if (ttExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                // Same once-only start and finish reporting, logged with a template-specific
                // message.
                ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    private boolean downloadStarted = false;

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadStarted) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载开始");

                            AdReporter.reportDownloadStart(adInfo);
                            downloadStarted = true;
                        }
                    }

                    private boolean downloadFinished = false;

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        if (!downloadFinished) {
                            Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载完成");

                            AdReporter.reportDownloadFinish(adInfo);

                            if (adInfo != null) {
                                String pkg = adInfo.packageName;
                                Log.d("UAD_LOG", "准备安装头条Draw视频流广告(模版) " + pkg);

                                TtAdLoader.installApp(pkg, adInfo);
                            }

                            downloadFinished = true;
                        }
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载出错");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }
                });
            }
            // Called last so that the interaction, video and download listeners are all in place
            // before rendering starts.
            ttExpressAd.render();

            return;
        }

        // The "ks" view is handed over at once with the screen width in dp and a height from
        // UIUtils, both measured on the current activity. The event listener is attached
        // afterwards.
        if ("ks".equalsIgnoreCase(adSource) && ksDrawAd != null) {
            // Checks the argument rather than the field. A null listener skips the success call,
            // but the event listener is still attached.
            if (listener != null) {
                float width = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                listener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), width, height);
            }
            // Routes show, click and video events the same way as the other sources, including the
            // scene 1 countdown.
            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (interactionListener != null) {
                        interactionListener.onAdShow(null, 0);
                    }

                    AdReporter.reportShow(adInfo);
                    AdReporter.reportImpression(adInfo);
                    AdManager.getInstance().preloadDrawAdWf(adSlot);
                }

                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(null, 0);
                    }

                    AdReporter.reportClick(adInfo);
                }

                @Override
                public void onVideoPlayStart() {
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }

                    BLogger.d("UAD_LOG", "onVideoPlayStart");

                    // Scene 1 with a known duration restarts the countdown from the full length
                    // after cancelling any earlier timer.
                    if (scene == 1 && adInfo != null && adInfo.videoDuration > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        remainingTime = (long) adInfo.videoDuration;
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoPlayPause() {
                    BLogger.d("UAD_LOG", "onVideoPlayPause");

                    // Reports the span since the last start or resume, then zeroes the start time.
                    AdReporter.reportPlayDuration(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;

                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }

                    // Cancelled but kept. The resume handler replaces it with a timer built from
                    // remainingTime.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onVideoPlayResume() {
                    BLogger.d("UAD_LOG", "onVideoPlayResume");
                    playStartTime = System.currentTimeMillis();

                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }

                    // Picks up the countdown from remainingTime, which only the scene 1 start
                    // above sets to a positive value.
                    if (scene == 1 && adInfo != null && remainingTime > 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if (millisUntilFinished < 0) {
                                        ksViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        ksViewHolder.ad_video_time.setText(millisUntilFinished / 1000 + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        countDownTimer.start();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    AdReporter.reportVideoComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                // This callback carries no code, so a fixed 403 is passed for both values and in
                // the report string.
                @Override
                public void onVideoPlayError() {
                    if (videoListener != null) {
                        videoListener.onVideoError(403, 403);
                    }
                    AdReporter.reportError(adInfo.unitId, "ks", 60009, "403:403");
                }
            });

            return;
        }
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener listener) {
        this.customItemClickListener = listener;
    }

    @Override
    public void destroy() {
        if (gdtAd != null) {
            gdtAd.destroy();
        }

        if (ttFeedAd != null) {
            ttFeedAd.destroy();
        }
    }

    /**
     * This drops references and cancels this ad's animation and countdown.
     */
    @Override
    public void release() {
        // The "adx" ad is destroyed and cleared. After this, getDrawView, getId and getTitle skip
        // its branch.
        if (adxDrawAd != null) {
            adxDrawAd.destroy();
            adxDrawAd = null;
        }

        // The "tt" feed ad is only dropped, not destroyed. destroy() is the call that destroys it.
        if (ttFeedAd != null) {
            ttFeedAd = null;
        }

        // The express ad is destroyed, but the field is kept.
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }

        if (ksDrawAd != null) {
            ksDrawAd = null;
        }

        // The holders are cleared before the animator is cancelled, so the end callback and the
        // pending posts from render() see null and return.
        drawViewHolder = null;
        gdtViewHolder = null;

        drawView = null;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // Stops the shared countdown so that no further ticks write to a dropped view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Clearing the listener lets a later setInteractionListener run its setup again.
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }

    @Override
    public void resume() {
        if (gdtAd != null) {
            gdtAd.resume();
        }
    }

    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(adSource) && adxDrawAd != null) {
            return adxDrawAd.getId();
        }

        if ("tt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.id;
        }

        if ("ks".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.id;
        }

        if ("gdt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.id;
        }

        return "";
    }

    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(adSource) && adxDrawAd != null) {
            return adxDrawAd.getTitle();
        }

        if ("tt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.title;
        }

        if ("ks".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.title;
        }

        if ("gdt".equalsIgnoreCase(adSource) && adInfo != null) {
            return adInfo.title;
        }

        return "";
    }

    @Override
    public String getCpm() {
        if (adInfo != null) {
            return adInfo.cpm;
        }
        return "0";
    }

    @Override
    public int getProType() {
        if (adInfo != null) {
            return adInfo.proType;
        }
        return -1;
    }

    @Override
    public String getWfSort() {
        if (adInfo != null) {
            return adInfo.wfSort;
        }
        return "";
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public String source() {
        if (adInfo != null) {
            return adInfo.source;
        }
        return null;
    }

    @Override
    public boolean isValid() {
        long curtime = System.currentTimeMillis();
        long validTime = 20 * 60 * 1000;
        if (adInfo != null && adInfo.validTime > 0) {
            validTime = adInfo.validTime;
        }

        return ((curtime - createTime) < validTime);
    }

    /**
     * render()'s detail animation. It is cancelled and replaced on each render() and cancelled in
     * release().
     */
    private Animator animator;
    /**
     * This ad's own countdown. Starting or resuming it cancels the one this ad left running.
     */
    CountDownTimer countDownTimer;
    /**
     * Milliseconds left in the scene 1 countdown, less 1000 per tick and shared by the start and
     * resume handlers. It starts at 0, so a resume with no earlier scene 1 start creates no timer.
     */
    long remainingTime;
}
