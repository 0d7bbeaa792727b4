/*
 * Drives the slide-unlock views that ViewFactory builds by sending real MotionEvent sequences
 * through the activity's decor view and counting onSlideUnlock calls. params() fills the shared
 * create parameters, show() attaches a view, and swipe() sends down, move and up within 20 ms and
 * then lets 500 ms of looper time pass. The tests cover threshold, direction, start area, taps
 * with and without bannerCanClick, the button variant's click, the arrow animation after attach,
 * and the default banner's tag and text. Distances are written in dp and converted to pixels
 * through the display density.
 */
package com.elravo.adn.extend.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.extend.constant.ExtendConstants.ShakeRotationType;
import com.elravo.adn.extend.view.slideunlock.SlideWithButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Swipes and taps sent as MotionEvents to the slide views ViewFactory builds. */
@RunWith(RobolectricTestRunner.class)
public class SlideViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Pixels per dp; every gesture coordinate is multiplied by it so the thresholds hold at any
     * test density.
     */
    private final float dp = activity.getResources().getDisplayMetrics().density;
    /**
     * Counts onSlideUnlock calls and is never reset, so assertions within a test use running
     * totals.
     */
    private int unlocks;

    private final InteractiveCallback callback = new InteractiveCallback() {
        @Override public String getInteractTipText() { return ""; }
        @Override public void onShake(ShakeParams params) { }
        @Override public void onSlideUnlock() { unlocks++; }
        @Override public void onMultipleBtnClick(String action, int index) { }
    };

    /**
     * Generic so it returns the SlideButtonParams subclass typed as passed; it stores the type's
     * value, so a shake type can be passed as a slide type too.
     */
    private <T extends ExtendBaseCreateParams> T params(T params, ShakeRotationType type) {
        params.context = activity;
        params.callback = callback;
        params.slideUnlockType = type.value;
        return params;
    }

    private void show(View view) {
        activity.setContentView(view);
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Looks up the id by resource name at run time, so the test needs no compiled reference to the
     * view's id constants.
     */
    private View find(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * Window coordinates, which are the same space that the decor view's touch events use.
     */
    private int[] inWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    /** A finger from (x1, y1) to (x2, y2) in window pixels within 20 ms. */
    private void swipe(float x1, float y1, float x2, float y2) {
        // All three events share one down time, so they form one gesture, with the move halfway
        // along the path.
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x1, y1);
        touch(down, down + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(down, down + 20, MotionEvent.ACTION_UP, x2, y2);
        // 500 ms of looper time lets posted unlock or click work and any animation finish before
        // the next gesture.
        idle(500);
    }

    private void touch(long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // Dispatching from the decor view lets normal hit testing decide which child gets the
        // touch.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        // MotionEvent.obtain draws from a shared pool, so the event is returned once it has been
        // dispatched.
        event.recycle();
    }

    @Test
    public void aFlingPastTheThresholdInTheSetDirectionUnlocks() {
        show(ViewFactory.createSlideUnlockView(params(new ExtendBaseCreateParams(), ShakeRotationType.SLIDE_UNLOCK_HORIZONTAL)));
        // A point 30 dp below the top of the slide container.
        float y = inWindow(find(activity.getWindow().getDecorView(), "noah_container"))[1] + 30 * dp;
        swipe(100 * dp, y, 130 * dp, y); // 30dp, under the 50dp threshold
        swipe(100 * dp, y, 100 * dp, y - 150 * dp); // up, not sideways
        swipe(100 * dp, y, 100 * dp, y); // a tap, and the banner cannot be clicked
        // y − 60 dp sits 30 dp above the container's top, so a 150 dp sideways swipe from there
        // still does not unlock.
        swipe(100 * dp, y - 60 * dp, 250 * dp, y - 60 * dp); // starts above the slide area
        assertEquals(0, unlocks);
        // A 150 dp swipe to the left: the horizontal variant accepts either sideways direction.
        swipe(250 * dp, y, 100 * dp, y);
        assertEquals(1, unlocks);

        ExtendBaseCreateParams params = params(new ExtendBaseCreateParams(), ShakeRotationType.SLIDE_UNLOCK_VERTICAL);
        params.slideThreshold = 100;
        params.bannerCanClick = true;
        show(ViewFactory.createSlideUnlockView(params));
        y = inWindow(find(activity.getWindow().getDecorView(), "noah_container"))[1] + 30 * dp;
        // An 80 dp swipe up stays under the 100 threshold set here.
        swipe(100 * dp, y, 100 * dp, y - 80 * dp);
        assertEquals(1, unlocks);
        swipe(100 * dp, y, 100 * dp, y - 150 * dp);
        // With bannerCanClick the tap now counts as an unlock, bringing the total to three.
        swipe(100 * dp, y, 100 * dp, y);
        assertEquals(3, unlocks);

        params = params(new ExtendBaseCreateParams(), ShakeRotationType.SHAKE_ROTATION_TURN); // no arrows: a tap only
        params.bannerCanClick = true;
        show(ViewFactory.createSlideUnlockView(params));
        // y still comes from the previous view's container, since this layout is not measured
        // again.
        swipe(100 * dp, y, 100 * dp, y);
        assertEquals(4, unlocks);
    }

    @Test
    public void slideWithButtonUnlocksOnASwipeUpAndClicksOnATapOnTheButton() {
        SlideWithButtonView.SlideButtonParams params =
                params(new SlideWithButtonView.SlideButtonParams(), ShakeRotationType.SLIDE_UNLOCK_VERTICAL);
        View view = ViewFactory.createSlideUnlockLayout(params);
        List<View> clicked = new ArrayList<>();
        view.setOnClickListener(clicked::add);
        view.setTag("ad");
        show(view);
        ViewGroup container = (ViewGroup) find(view, "noah_container");
        // The button is taken as the container's last child, and its first child holds the label
        // text.
        View button = container.getChildAt(container.getChildCount() - 1);
        assertEquals("上滑或点击按钮了解更多内容", ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString());

        int[] at = inWindow(button);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        // A tap with no movement at the button's centre.
        swipe(x, y, x, y);
        assertEquals(0, unlocks);
        assertEquals(1, clicked.size());
        // The listener set on the outer view fires with the button as its source, and the outer
        // view's tag is carried onto the button.
        assertSame(button, clicked.get(0));
        assertEquals("ad", button.getTag());

        // The same start point dragged 150 dp up unlocks instead, and the click count stays at
        // one.
        swipe(x, y, x, y - 150 * dp);
        assertEquals(1, unlocks);
        assertEquals(1, clicked.size());
    }

    @Test
    public void arrowsAnimateOnceAttached() {
        View horizontal = ViewFactory.createSlideUnlockView(params(new ExtendBaseCreateParams(), ShakeRotationType.SLIDE_UNLOCK_HORIZONTAL));
        View vertical = ViewFactory.createSlideUnlockView(params(new ExtendBaseCreateParams(), ShakeRotationType.SLIDE_UNLOCK_VERTICAL));
        View twoArrows = ViewFactory.createSlideUnlockLayout(params(new SlideWithButtonView.SlideButtonParams(), ShakeRotationType.SLIDE_UNLOCK_VERTICAL));
        View landingPage = ViewFactory.createSlideUnlockView(params(new ExtendBaseCreateParams(), ShakeRotationType.SLIDE_UNLOCK_VERTICAL_LP));
        View[] arrows = {find(horizontal, "noah_arrow1"), find(vertical, "noah_arrow4"), find(twoArrows, "noah_arrow2"), find(landingPage, "noah_arrow4")};
        // Not yet attached, so 600 ms of looper time must leave every arrow where it was laid out.
        idle(600);
        for (View arrow : arrows) {
            // The sum covers both axes in one check, since each arrow moves on only one axis.
            assertEquals(0f, arrow.getTranslationX() + arrow.getTranslationY(), 0f);
        }

        show(horizontal);
        idle(600);
        // The horizontal arrow moves right, while the vertical, two-arrow and landing-page arrows
        // below move up.
        assertTrue(arrows[0].getTranslationX() > 0);
        show(vertical);
        idle(600);
        assertTrue(arrows[1].getTranslationY() < 0);
        show(twoArrows);
        idle(600);
        assertTrue(arrows[2].getTranslationY() < 0);
        show(landingPage);
        idle(600);
        assertTrue(arrows[3].getTranslationY() < 0);
    }

    @Test
    public void theDefaultBannerCarriesTheTagTheBannerGuardLooksFor() {
        // An empty label falls back to the default text checked below, while a non-empty one such
        // as the second banner's is shown as given.
        View banner = ViewFactory.createDefaultBanner(activity, "");
        assertEquals("default_banner_tag", banner.getTag());
        ViewGroup pill = (ViewGroup) ((ViewGroup) banner).getChildAt(0);
        assertNotNull(pill.getBackground());
        // The pill's second child, after the label, must also have a background drawable.
        assertNotNull(pill.getChildAt(1).getBackground());
        assertEquals("点击跳转详情页或第三方应用", ((TextView) pill.getChildAt(0)).getText().toString());
        TextView custom = (TextView) ((ViewGroup) ((ViewGroup) ViewFactory.createDefaultBanner(activity, "去看看")).getChildAt(0)).getChildAt(0);
        assertEquals("去看看", custom.getText().toString());
    }
}
