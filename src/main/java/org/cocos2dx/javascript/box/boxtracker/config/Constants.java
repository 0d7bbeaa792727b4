package org.cocos2dx.javascript.box.boxtracker.config;

/**
 * Tracker settings shared across the app. mWXFrom is the source of the current WeChat request,
 * set by whoever starts it and cleared when the WeChat callback page closes.
 */
public class Constants {
    /**
     * A plain static field: one value per process, shared by all threads.
     */
    public static String mWXFrom = "";
}
