/*
 * Keeps one static, replaceable TransitionListener for package code to read back, plus a
 * package-visible flag that starts false.
 */
package com.bravadex.android.nav;

public class NavTransitions {
	private static TransitionListener transitionCallback;
	static boolean enabled = false;
	static TransitionListener getTransitionCallback() {
		return transitionCallback;
	}

	public static void setTransitionCallback(TransitionListener listener) {
		transitionCallback = listener;
	}
}
