package com.elravo.sdk.business.repeat;

import com.elravo.sdk.business.adn.adapter.AdAdapter;

/**
 * Notes each shown ad, so later rankings and caches can tell repeats.
 */
public class RepeatAdChecker {

    private static final RepeatAdChecker INSTANCE = new RepeatAdChecker();

    public static RepeatAdChecker getInstance() {
        return INSTANCE;
    }

    /**
     * A null adapter is ignored; each show of an ad replaces its earlier order.
     */
    public void onAdShown(AdAdapter adapter) {
        if (adapter != null) {
            RepeatManager.getInstance().onShown(adapter);
        }
    }
}
