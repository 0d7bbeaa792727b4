package com.elravo.adn.base.utils;

/**
 * The conversions of {@link DisplayUtil}, under the name the slide views use.
 */
public class DensityUtils extends DisplayUtil {
}
