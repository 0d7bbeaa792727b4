package com.elravo.sdk.constant;

/**
 * Ad types (AdnConfig's names): 1 native, 2-4 banner, 5 interstitial, 6 rewarded video, 7 splash,
 * 9 full screen, 100 unified.
 */
public class AdTypeConstant {

    /**
     * A slot of this type matches a caller asking for any type; see isCallerTypeMatch.
     */
    public static final int UNIFIED = 100;

    /**
     * The caller asks for the slot's type, or the slot is unified and serves any type.
     */
    public static boolean isCallerTypeMatch(int callerType, int configType) {
        return callerType == configType || configType == UNIFIED;
    }
}
