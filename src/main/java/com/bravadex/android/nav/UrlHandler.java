/*
 * Callback given a Context and a URL string, answering with a boolean.
 */
package com.bravadex.android.nav;

import android.content.Context;

public interface UrlHandler {
	boolean canHandleUrl(Context context, String url);
}
