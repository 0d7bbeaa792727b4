/* Stand-in for the Pangle (tt) ad SDK's constants, which no registry serves: only what the union SDK reads. */
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    /** An ad whose action downloads an app. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
