package com.bravadex.android.nav;

/**
 * The kinds of transition that a TransitionListener is told of.
 */
public class NavAnimations {
	public enum TransitionType {
		LEFT_RIGHT
	}
}
