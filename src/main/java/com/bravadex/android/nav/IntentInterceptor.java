/*
 * Callback that is given an Intent and answers with a boolean.
 */
package com.bravadex.android.nav;

import android.content.Intent;

public interface IntentInterceptor {
	boolean handleIntent(Intent intent);
}
