package com.elravo.adn.extend.view.shake;

import com.elravo.adn.extend.InteractiveCallback;

/**
 * A shake ad view: show arms it with the callback and the trigger config.
 */
public interface ShakeAd {
    /**
     * Each trigger is reported through callback, which the caller counts as a click.
     */
    void show(InteractiveCallback callback, String param, boolean isCompensation);
}
