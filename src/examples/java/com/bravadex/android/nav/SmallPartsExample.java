/*
 * Runs several small helpers once inside a Robolectric application and prints what each returns.
 * It covers a Lottie keyframe's progress range, a preferences file written through
 * SharedPrefsManager, a device id read twice, NavHelper's guarded activity start for a registered
 * and an unregistered target, and the bridge factory's answers. The steps share nothing but the
 * application object and the log stream, so any one of them can be removed or reordered without
 * affecting the rest.
 */
package com.bravadex.android.nav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.utils.Logger;
import com.airbnb.lottie.value.Keyframe;
import com.alibaba.sharedprefs.SharedPrefsManager;
import com.lannonia.bridge.BridgeFactory;
import com.ut.device.UTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Example of the small helper parts under Robolectric. It sits in the nav package because
 * NavHelper is package-private.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// Sends Robolectric's shadowed android.util.Log output to standard out, so log lines from
		// the helpers appear between the printed lines.
		ShadowLog.stream = System.out;

		LottieComposition composition = new LottieComposition(0f, 60f);
		Keyframe<Float> keyframe = new Keyframe<>(composition, 0f, 1f, null, 30f, 45f);
		// Prints the keyframe's start and end progress and whether 0.6 falls between them, so the
		// output shows how the frame numbers map onto the composition's progress scale.
		System.out.println("lottie keyframe " + keyframe + ": progress " + keyframe.getStartProgress() + " to "
				+ keyframe.getEndProgress() + ", contains 0.6: " + keyframe.containsProgress(0.6f));
		Logger.debug("lottie logger says hello");

		SharedPreferences prefs = SharedPrefsManager.getSharedPreferences(app, "example");
		// apply() writes asynchronously, but getAll() on the same SharedPreferences object already
		// reflects the in-memory edit.
		prefs.edit().putString("greeting", "hello").apply();
		System.out.println("prefs: " + prefs.getAll() + " kept in " + SharedPrefsManager.getSpFile(app, "example"));

		// The id is read twice so the output shows whether a repeated call returns the same value.
		System.out.println("utdid: " + UTDevice.getUtdid(app) + ", again: " + UTDevice.getUtdid(app));

		// Set before the two starts below, so any transition NavHelper reports during them is
		// printed.
		NavTransitions.setTransitionCallback((context, type) -> System.out.println("nav transition: " + type));
		ComponentName target = new ComponentName(app, "com.example.Target");
		// With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
		// for an intent no registered activity resolves. The next line registers the target
		// component, so the first start resolves and the second, an action nothing handles, does
		// not; the two printed results show how startActivitySafely answers each case.
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
		System.out.println("nav started known activity: "
				+ NavHelper.startActivitySafely(app, new Intent().setComponent(target)));
		System.out.println("nav started missing activity: "
				+ NavHelper.startActivitySafely(app, new Intent("no.such.action")));

		System.out.println("bridge: " + BridgeFactory.getBridge(app) + ", enabled: " + BridgeFactory.isEnabled(app));
	}
}
