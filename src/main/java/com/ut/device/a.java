package com.ut.device;

/**
 * Callback type of the deprecated UTDevice.a(String, String, Context, a).
 */
public interface a {
}
