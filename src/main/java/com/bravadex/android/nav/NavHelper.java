package com.bravadex.android.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

final class NavHelper {
	public static boolean startActivitySafely(Context context,
			Intent intent) {
		try {
			// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			applyTransition(context, NavAnimations.TransitionType.LEFT_RIGHT);
			return true;
		} catch (Exception e) {
			// any failure to start is reported as false
		}
		return false;
	}

	public static boolean startActivityForResultSafely(Context context,
			Intent intent, int requestCode) {
		try {
			// A non-Activity context starts nothing, so false is returned.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, requestCode);
				applyTransition(context, NavAnimations.TransitionType.LEFT_RIGHT);
			}
			return context instanceof Activity;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
	/**
	 * Does nothing when no callback is set.
	 */
	static void applyTransition(Context context, NavAnimations.TransitionType type) {
		TransitionListener transitionListener = NavTransitions.getTransitionCallback();
		if (transitionListener != null) {
			transitionListener.onTransition(context, type);
		}
	}
}
