/*
 * Callback given an Intent and the Exception raised, answering with a boolean.
 */
package com.bravadex.android.nav;

import android.content.Intent;

public interface StartFailureListener {
	boolean onStartFailed(Intent intent, Exception e);
}
