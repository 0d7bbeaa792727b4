package com.elravo.adn.extend;

/**
 * Told when the user does an interactive view's action; the caller treats it as an ad click.
 */
public interface InteractiveCallback {

    /** The operator's tip text for the view, or empty for the built-in one. */
    String getInteractTipText();

    /**
     * params holds what the shake view measured when it fired.
     */
    void onShake(ShakeParams params);

    void onSlideUnlock();

    void onMultipleBtnClick(String action, int index);
}
