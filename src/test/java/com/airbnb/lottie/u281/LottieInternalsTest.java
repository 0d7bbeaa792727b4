package com.airbnb.lottie.u281;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.airbnb.lottie.u210e.u281_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LottieInternalsTest {

  @Test
  public void keyframeProgressWithinComposition() {
    com.airbnb.lottie.u281_2 composition = new com.airbnb.lottie.u281_2(0f, 60f);
    u1e47_2<Float> keyframe = new u1e47_2<>(composition, 1f, 2f, null, 30f, 45f);
    assertEquals(0.5f, keyframe.ℎ(), 0f);
    assertEquals(0.75f, keyframe.ʁ(), 0f);
    assertTrue(keyframe.ṇ(0.5f));
    assertFalse(keyframe.ṇ(0.75f));
    assertFalse(keyframe.ṇ(0.4f));
    assertTrue(keyframe.ῼ());
    assertEquals(1f, keyframe.ᡍ(), 0f);

    u1e47_2<Float> toEnd = new u1e47_2<>(composition, 1f, 2f, null, 30f, null);
    assertEquals(1f, toEnd.ʁ(), 0f);
    u1e47_2<Integer> whole = new u1e47_2<>(7);
    assertTrue(whole.ṇ(0f) && whole.ṇ(0.99f));
    assertEquals(7, whole.ஷ());
  }

  @Test
  public void valueCallbackGivesValueForFrame() {
    assertEquals("fixed", new u210e_2<>("fixed").ṇ(0f, 10f, "a", "b", 0.5f, 0.5f, 0.2f));
    u210e_2<Float> halfway = new u210e_2<Float>() {
      @Override public Float ṇ(u1c1d_2<Float> frameInfo) {
        return 42f;
      }
    };
    assertEquals(42f, halfway.ṇ(0f, 10f, 1f, 3f, 0.5f, 0.5f, 0.2f), 0f);
  }

  @Test
  public void loggerForwardsToLogcat() {
    u281_2.ṇ("debug message");
    u281_2.ᰝ("warning message", new IllegalStateException("cause"));
    List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LOTTIE");
    assertEquals(2, items.size());
    assertEquals(Log.DEBUG, items.get(0).type);
    assertEquals("debug message", items.get(0).msg);
    assertEquals(Log.WARN, items.get(1).type);
    assertEquals("cause", items.get(1).throwable.getMessage());
  }
}
