package com.elravo.sdk.business.adn.adapter;

/**
 * What a network shows when its win notice warns the user.
 */
public class AdnWinNoticeInfo {
}
