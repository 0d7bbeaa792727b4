package com.elravo.sdk.service;

import com.elravo.sdk.business.config.server.AdnConfig;

/**
 * Video autoplay rules per network: the config's autoplay_restricted 1 plays a network's videos
 * without asking the device, unless it is the home network (id 1), which keeps its own rule.
 */
public class AdServiceHelper {

    public static boolean isAutoPlayRestricted(AdnConfig config) {
        // Read per slot and network; a missing key reads as 0, not restricted.
        return RemoteEngine.getInstance().getConfig()
                .getInt(config.getSlotKey(), config.getAdnId(), "autoplay_restricted", 0) == 1;
    }

    public static boolean isAutoPlayExempt(AdnConfig config) {
        // Checked apart from the restriction, so id 1 keeps its own rule whatever the config says.
        return config.getAdnId() == 1;
    }
}
