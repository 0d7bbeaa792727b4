/* Stand-in for the Pangle (tt) ad SDK's self-rendered draw video ad, which no registry serves: only what the union SDK calls. */
package com.bytedance.sdk.openadsdk;

public interface TTDrawFeedAd extends TTFeedAd {
    void setCanInterruptVideoPlay(boolean canInterrupt);
}
