/*
 * Robolectric tests of NavHelper's guarded activity starts. An intent that resolves is started and
 * reported to the transition callback, and one that does not resolve returns false. A start for a
 * result needs an activity.
 */
package com.bravadex.android.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavHelperTest {

	@After
	public void tearDown() {
		// The transition callback is static, so it is cleared after each test to keep one test's
		// listener out of the next.
		NavTransitions.setTransitionCallback(null);
	}

	@Test
	public void startActivitySafelyStartsWhatResolvesAndTellsTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		// With activity checks on, Robolectric refuses an intent that resolves to no registered
		// activity, so only the component added below can start.
		shadowOf(app).checkActivities(true);
		ComponentName known = new ComponentName(app, "com.example.Known");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(known);
		List<Object> told = new ArrayList<>();
		NavTransitions.setTransitionCallback((context, type) -> {
			told.add(context);
			told.add(type);
		});

		assertTrue(NavHelper.startActivitySafely(app, new Intent().setComponent(known)));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(known, started.getComponent());
		// Started from an application context, the intent must carry FLAG_ACTIVITY_NEW_TASK; the
		// callback receives that same context and the LEFT_RIGHT transition.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(2, told.size());
		assertSame(app, told.get(0));
		assertSame(NavAnimations.TransitionType.LEFT_RIGHT, told.get(1));

		Intent unknown = new Intent().setComponent(new ComponentName(app, "com.example.Missing"));
		assertFalse(NavHelper.startActivitySafely(app, unknown));
		// A refused start does not call the callback, so the list still holds two entries.
		assertEquals(2, told.size());
	}

	@Test
	public void startActivityForResultSafely() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Activity checks are still off at this point, so the ACTION_VIEW intent starts and
		// request code 7 passes through.
		assertTrue(NavHelper.startActivityForResultSafely(activity, intent, 7));
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(NavHelper.startActivityForResultSafely(activity, new Intent("no.such.action"), 8));
		Context app = RuntimeEnvironment.getApplication();
		// The same intent fails from an application context, because a start for a result needs an
		// activity.
		assertFalse(NavHelper.startActivityForResultSafely(app, intent, 9));
	}
}
