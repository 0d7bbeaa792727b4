/*
 * Gets the LayoutInflater tied to the given context, for inflating views.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.view.LayoutInflater;

public class LayoutInflaterUtil {

    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }
}
