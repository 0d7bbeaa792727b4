package com.elravo.sdk.util;

import com.elravo.sdk.business.adn.BaseAdn;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class AdCallerUtil {

    private static final long READY_CHECK_TIMEOUT_MS = 1000;

    /**
     * market:// links and Play Store web links.
     */
    public static boolean isMarketUrl(String url) {
        // A null URL is not a market link.
        return url != null && (url.startsWith("market://") || url.contains("play.google.com/store/apps"));
    }

    /**
     * Asks the network on the main thread and waits for the answer; no answer in time counts as
     * not ready.
     */
    public static boolean callIsReadyForShow(final BaseAdn adn) {
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adn.isReadyForShowImpl();
            }
        });
        ThreadUtil.post(2, task);
        try {
            // Waits at most 1000 ms; a timeout, an interrupt or an exception from the network all
            // give false.
            return task.get(READY_CHECK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }
}
