/*
 * Requests ads from tt's TTAdNative using the slot's unit id and ad count, and reports each
 * outcome through an Answer made for the caller's ad type. Draw requests pick one of two tt calls
 * by the express flag: a template draw feed or a self-rendered one. Each ad is wrapped in a
 * DrawVideoAdImpl with an AdInfo filled from what that ad type gives. Feed, splash and reward
 * share load, which passes tt's list on unchanged. installApp stands apart: it opens an already
 * downloaded APK in the system installer.
 */
package com.lannevel.union.sdk.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.feed.AdInfo;
import com.lannevel.union.sdk.feed.DrawVideoAdImpl;
import com.lannevel.union.sdk.feed.RewardVideoListener;
import com.lannevel.union.sdk.strategy.AdLoadStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Loads the slot's ads from tt (com.bytedance.sdk.openadsdk) with the slot's unit id and ad count. */
public final class TtAdLoader {
    private static final String SDK = "tt";

    /** Each ad goes to the host as a DrawVideoAdImpl: self-rendered, or the template (express) ad. */
    public static void loadAd(UnionAdSlot slot, AdLoadStrategy strategy, UnionDrawVideoAd.UnionDrawVideoAdListener listener, String errorSdk, boolean express) {
        final Answer answer = Answer.draw(SDK, slot, strategy, listener);
        // Both draw requests need the SDK's context; load does not.
        Context context = AdUnionTool.getAdTool().getContext();
        if (express) {
            TTAdNative.loadExpressDrawFeedAd(context, slot.getUnitId(), slot.getAdCount(), new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    answer.failed(code, message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                    for (TTNativeExpressAd ad : ads) {
                        // Template ads get a null title and only their package name in AdInfo.
                        AdInfo adInfo = answer.adInfo(drawAds.size(), null);
                        adInfo.packageName = ad.getAppPackageName();
                        drawAds.add(new DrawVideoAdImpl(ad, adInfo, slot));
                    }
                    answer.loaded(drawAds);
                }
            });
            // Without this return the self-rendered request below would also be sent, and the
            // Answer would be given two results.
            return;
        }
        TTAdNative.loadDrawFeedAd(context, slot.getUnitId(), slot.getAdCount(), new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                answer.failed(code, message);
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                List<UnionDrawVideoAd> drawAds = new ArrayList<>();
                for (TTDrawFeedAd ad : ads) {
                    // The title serves as both the AdInfo title and the app name.
                    AdInfo adInfo = answer.adInfo(drawAds.size(), ad.getTitle());
                    adInfo.appName = ad.getTitle();
                    // tt's duration is multiplied by 1000, while gdt's is stored as given: a
                    // duration of 15 is stored as 15000.
                    adInfo.videoDuration = ad.getVideoDuration() * 1000;
                    adInfo.packageName = ad.getAppPackageName();
                    // The icon URL is set only when tt gives an icon.
                    if (ad.getIcon() != null) {
                        adInfo.iconUrl = ad.getIcon().getImageUrl();
                    }
                    drawAds.add(new DrawVideoAdImpl(ad, adInfo, slot));
                }
                answer.loaded(drawAds);
            }
        });
    }

    /** Hands the APK that tt downloaded for the ad's app, Download/packageName.apk in the app's files, to the system installer. */
    public static void installApp(String packageName, AdInfo adInfo) {
        Context context = AdUnionTool.getAdTool().getContext();
        // The APK is looked for in the app's own external Downloads folder, named after the
        // package: com.example.app gives com.example.app.apk.
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), packageName + ".apk");
        // With no package name or no file at that path, the miss is logged and no installer opens.
        if (packageName == null || !apk.isFile()) {
            BLogger.d("UAD_LOG", "installApp: no apk for " + packageName);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The manifest must declare a FileProvider with the authority packageName.fileprovider
        // covering that folder, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context need not be an activity; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void loadAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoadStrategy strategy, String errorSdk, boolean express) {
        // Feed and reward pass 0 as the timeout; splash passes the caller's.
        load(slot, 0, Answer.feed(SDK, slot, strategy, listener));
    }

    public static void loadAd(UnionAdSlot slot, UnionSplashAd.UnionSplashAdListener listener, AdLoadStrategy strategy, String errorSdk, long timeoutMs, boolean bidding) {
        load(slot, timeoutMs, Answer.splash(SDK, slot, strategy, listener));
    }

    public static void loadRewardAd(UnionAdSlot slot, RewardVideoListener listener) {
        load(slot, 0, Answer.reward(SDK, slot, listener));
    }

    private static void load(UnionAdSlot slot, long timeoutMs, final Answer answer) {
        TTAdNative.loadAd(slot.getUnitId(), slot.getAdCount(), timeoutMs, new TTAdNative.AdListener() {
            @Override
            public void onError(int code, String message) {
                answer.failed(code, message);
            }

            @Override
            public void onAdLoad(List<String> ads) {
                answer.loaded(ads);
            }
        });
    }
}
