/*
 * Describes an ad failure by a code, a sub-code and a message. Shared constants cover timeout,
 * forbidden, no fill and unknown, and appendMessage derives a new error instead of changing one.
 */
package com.elravo.api;

public class AdError {

    /**
     * Also the code of any error built from a message alone.
     */
    private static final int UNKNOWN_CODE = 1004;

    public static final AdError TIMEOUT = new AdError(1001, "timeout");
    public static final AdError AD_FORBIDDEN = new AdError(1002, "ad forbidden");
    public static final AdError NO_FILL = new AdError(1003, "no fill");
    public static final AdError UNKNOWN = new AdError(UNKNOWN_CODE, "unknown");

    private final int errorCode;
    /**
     * Not final, so it can be set after construction; it stays 0 until setErrorSubCode is called.
     */
    private int errorSubCode;
    private final String errorMessage;

    public AdError(int errorCode) {
        this(errorCode, "");
    }

    public AdError(String errorMessage) {
        this(UNKNOWN_CODE, errorMessage);
    }

    private AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void setErrorSubCode(int errorSubCode) {
        this.errorSubCode = errorSubCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorSubCode() {
        return errorSubCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The shared constants stay unchanged: a new error carries the longer message.
     */
    public AdError appendMessage(String message) {
        AdError error = new AdError(errorCode, errorMessage + message);
        // The sub-code is copied, so the derived error keeps it. For example, NO_FILL with " (adn
        // 3)" appended gives code 1003 and the message "no fill (adn 3)".
        error.errorSubCode = errorSubCode;
        return error;
    }
}
