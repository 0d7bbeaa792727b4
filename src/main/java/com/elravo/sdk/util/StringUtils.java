package com.elravo.sdk.util;

/**
 * The same checks as {@link StringUtil}, under the name the landing-page views use.
 */
public class StringUtils extends StringUtil {
}
