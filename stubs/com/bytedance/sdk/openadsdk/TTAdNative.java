/*
 * Stand-in for the Pangle (tt) ad SDK's ad loader, which no registry serves: only what the union
 * SDK's TtAdLoader calls. It answers from the code id it is given, on the calling thread: a code id
 * that is empty or contains "fail" gets onError(20001); one containing "slow" gets onError(20002)
 * on the main looper once timeoutMs has passed; any other gets adCount ads, each named codeId#n.
 * The draw video loads answer the same way with TTDrawAd stand-ins of those names.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class TTAdNative {

    public interface AdListener {
        void onError(int code, String message);

        void onAdLoad(List<String> ads);
    }

    public interface DrawFeedAdListener {
        void onError(int code, String message);

        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public static void loadDrawFeedAd(Context context, String codeId, int adCount, DrawFeedAdListener listener) {
        loadAd(codeId, adCount, 0, drawAds(context, codeId, listener::onError, listener::onDrawFeedAdLoad));
    }

    public static void loadExpressDrawFeedAd(Context context, String codeId, int adCount, NativeExpressAdListener listener) {
        loadAd(codeId, adCount, 0, drawAds(context, codeId, listener::onError, listener::onNativeExpressAdLoad));
    }

    /** Answers a draw load with a TTDrawAd stand-in for each ad name. */
    private static <T> AdListener drawAds(Context context, String codeId, BiConsumer<Integer, String> error, Consumer<List<T>> loaded) {
        return new AdListener() {
            @Override
            public void onError(int code, String message) {
                error.accept(code, message);
            }

            @Override
            public void onAdLoad(List<String> names) {
                List<T> ads = new ArrayList<>();
                for (String name : names) {
                    @SuppressWarnings("unchecked")
                    T ad = (T) new TTDrawAd(context, name, codeId.contains("download"));
                    ads.add(ad);
                }
                loaded.accept(ads);
            }
        };
    }

    /**
     * This stub makes ads up from the code id without sending any request, and answers before
     * returning except for "slow". The Pangle SDK fetches ads over the network.
     */
    public static void loadAd(String codeId, int adCount, long timeoutMs, AdListener listener) {
        if (TextUtils.isEmpty(codeId) || codeId.contains("fail")) {
            listener.onError(20001, "tt: no ad for " + codeId);
        } else if (codeId.contains("slow")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onError(20002, "tt: timeout for " + codeId), timeoutMs);
        } else {
            List<String> ads = new ArrayList<>();
            for (int i = 0; i < adCount; i++) {
                ads.add(codeId + "#" + i);
            }
            listener.onAdLoad(ads);
        }
    }
}
