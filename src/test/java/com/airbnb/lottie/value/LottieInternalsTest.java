/*
 * Robolectric tests of Lottie internals: keyframe progress derived from frames within a
 * composition, value callbacks returning a fixed or computed value, and Logger output captured
 * through ShadowLog.
 */
package com.airbnb.lottie.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LottieInternalsTest {

  @Test
  public void keyframeProgressWithinComposition() {
    LottieComposition composition = new LottieComposition(0f, 60f);
    // Frames 30 to 45 of a 0–60 composition give a start progress of 30/60 = 0.5 and an end
    // progress of 45/60 = 0.75. The range includes its start but not its end, so 0.75 and 0.4 both
    // fall outside it.
    Keyframe<Float> keyframe = new Keyframe<>(composition, 1f, 2f, null, 30f, 45f);
    assertEquals(0.5f, keyframe.getStartProgress(), 0f);
    assertEquals(0.75f, keyframe.getEndProgress(), 0f);
    assertTrue(keyframe.containsProgress(0.5f));
    assertFalse(keyframe.containsProgress(0.75f));
    assertFalse(keyframe.containsProgress(0.4f));
    assertTrue(keyframe.isStatic());
    assertEquals(1f, keyframe.getStartValueFloat(), 0f);

    // A null end frame makes the keyframe run to progress 1, and a keyframe made from a value
    // alone covers the whole range and returns that value as its end.
    Keyframe<Float> toEnd = new Keyframe<>(composition, 1f, 2f, null, 30f, null);
    assertEquals(1f, toEnd.getEndProgress(), 0f);
    Keyframe<Integer> whole = new Keyframe<>(7);
    assertTrue(whole.containsProgress(0f) && whole.containsProgress(0.99f));
    assertEquals(7, whole.getEndValueInt());
  }

  @Test
  public void valueCallbackGivesValueForFrame() {
    // A callback built with a value returns that value for any frame arguments; the anonymous
    // subclass shows getValueInternal returning whatever getValue gives.
    assertEquals("fixed", new LottieValueCallback<>("fixed").getValueInternal(0f, 10f, "a", "b", 0.5f, 0.5f, 0.2f));
    LottieValueCallback<Float> halfway = new LottieValueCallback<Float>() {
      @Override public Float getValue(LottieFrameInfo<Float> frameInfo) {
        return 42f;
      }
    };
    assertEquals(42f, halfway.getValueInternal(0f, 10f, 1f, 3f, 0.5f, 0.5f, 0.2f), 0f);
  }

  @Test
  public void loggerForwardsToLogcat() {
    Logger.debug("debug message");
    Logger.warning("warning message", new IllegalStateException("cause"));
    // Both calls log under the tag LOTTIE, the debug call first and then the warning, which
    // carries the exception passed to it.
    List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LOTTIE");
    assertEquals(2, items.size());
    assertEquals(Log.DEBUG, items.get(0).type);
    assertEquals("debug message", items.get(0).msg);
    assertEquals(Log.WARN, items.get(1).type);
    assertEquals("cause", items.get(1).throwable.getMessage());
  }
}
