/*
 * Stand-in for the GDT (com.qq.e) ad SDK's ad loader, which no registry serves: only what the union
 * SDK's GdtAdLoader calls. It answers from the placement id it is given, on the calling thread: an
 * id that is empty or contains "fail" gets onNoAD(5004); one containing "slow" gets onNoAD(4011)
 * on the main looper once timeoutMs has passed; any other gets count ADData stand-ins, each named
 * posId#n.
 */
package com.qq.e.ads.nativ;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class NativeUnifiedAD {

    public interface ADListener {
        void onNoAD(int code, String message);

        void onADLoaded(List<NativeUnifiedADData> ads);
    }

    /**
     * Answers at once except for "slow", unlike the GDT SDK, which loads over the network first.
     */
    public static void loadData(String posId, int count, long timeoutMs, ADListener listener) {
        if (TextUtils.isEmpty(posId) || posId.contains("fail")) {
            listener.onNoAD(5004, "gdt: no ad for " + posId);
        } else if (posId.contains("slow")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onNoAD(4011, "gdt: timeout for " + posId), timeoutMs);
        } else {
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new ADData(posId + "#" + i, posId.contains("app")));
            }
            listener.onADLoaded(ads);
        }
    }
}
