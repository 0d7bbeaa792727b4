package com.elravo.common;

/**
 * One image of an ad.
 */
public class Image {
}
