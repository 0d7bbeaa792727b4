/*
 * Callback given a Context and a NavAnimations.TransitionType, returning nothing.
 */
package com.bravadex.android.nav;

import android.content.Context;

public interface TransitionListener {
	void onTransition(Context context, NavAnimations.TransitionType type);
}
