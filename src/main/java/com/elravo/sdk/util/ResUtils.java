package com.elravo.sdk.util;

/**
 * The same lookups as {@link ResUtil}, under the name the landing-page views use.
 */
public class ResUtils extends ResUtil {
}
