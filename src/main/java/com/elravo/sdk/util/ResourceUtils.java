package com.elravo.sdk.util;

/**
 * The same lookups as {@link ResUtil}, under the name the slide views use.
 */
public class ResourceUtils extends ResUtil {
}
