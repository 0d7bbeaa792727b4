package com.elravo.sdk.constant;

/**
 * How an ad was clicked, as a network tells it.
 */
public final class ClickType {
}
