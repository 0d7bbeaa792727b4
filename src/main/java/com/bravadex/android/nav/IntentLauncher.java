/*
 * Callback given a Context and an Intent, answering with a boolean.
 */
package com.bravadex.android.nav;

import android.content.Context;
import android.content.Intent;

public interface IntentLauncher {
	boolean tryStart(Context context, Intent intent);
}
