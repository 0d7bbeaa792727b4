/*
 * Robolectric tests of the adn views and helpers: slide-up landing page, multiple buttons with
 * banner fallback, server-set banner and its border animation, image download and cache, reward
 * prompts, download sheet, bounce scroller and material type mapping. A local HttpServer, started
 * before each test, records each requested path into events, except /app.apk, whose query goes to
 * download. Assertions then check events in order. The main looper advances only through idle and
 * frames, and waitFor polls for work done on other threads.
 */
package com.elravo.adn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.SdkAdverConfigManager;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.extend.strategy.AdBannerStrategy;
import com.elravo.adn.extend.utils.ImageLoaderUtils;
import com.elravo.adn.extend.view.ViewFactory;
import com.elravo.adn.extend.view.banner.SplashBannerLayout;
import com.elravo.adn.extend.view.multiplebtn.SplashMultipleBtnView;
import com.elravo.adn.extend.view.slidelp.SlideLpView;
import com.elravo.adn.huichuan.constant.AdMaterialType;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.scrollable.BounceScrollView;
import com.elravo.adn.huichuan.view.ui.download.DownloadDialog;
import com.afuy.dvpk.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The adn views: landing page, multiple buttons, server banner, images, reward prompts, download sheet, scroller. */
@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity and an
     * empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Synchronized because the server's dispatcher thread and the main thread both add to it.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String base;
    /**
     * Volatile because the server thread writes it and the test thread reads it in waitFor.
     */
    private volatile String download;

    /** A local server: /icon.png is a 4x3 PNG, anything else is not found; /app.apk's query is kept. */
    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x3 RGB PNG kept in memory; the image test later checks its decoded width of 4.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/app.apk")) {
                download = exchange.getRequestURI().getRawQuery();
            } else {
                events.add(exchange.getRequestURI().getPath());
            }
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
            // Only /icon.png gets a 200 with the PNG. A length of -1 sends a 404 with no body, so
            // the empty write adds nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            exchange.getResponseBody().write(found ? png.toByteArray() : new byte[0]);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
        // The banner strategy lives in a shared config singleton, so it is reset to keep one
        // test's strategy out of the next.
        SdkAdverConfigManager.getInstance().setBannerStrategy(null);
    }

    private void idle(long ms) {
        // Runs the main-looper tasks that fall due within ms of simulated time; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about five seconds. Each round runs the main looper
        // so that callbacks posted from other threads get delivered, and the final assert fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View find(View root, String name) {
        // Resolves the id by its name in the activity's package at run time, then looks it up
        // under root.
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private void touch(View target, int action, float x, float y) {
        // Sends a single-pointer event with a down time of 0, then runs the looper so work posted
        // by the touch happens before the next step.
        target.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        idle(0);
    }

    @Test
    public void aSwipeUpPullsTheLandingPageInAndClosingReportsItsTimes() throws Exception {
        List<Float> progress = new ArrayList<>();
        SlideLpView.SlideLpParams params = new SlideLpView.SlideLpParams();
        params.context = activity;
        params.url = "https://ad.example/landing";
        params.appName = "Demo App";
        params.adPid = "p 1";
        params.slideListener = new SlideLpView.SlideLpListener() {
            @Override public void onSlideProgress(float p) { progress.add(p); }
            @Override public void onSlideExit(boolean loaded, long loadTime, long showTime) {
                events.addAll(Arrays.asList(loaded, loadTime >= 100, showTime >= 100));
            }
        };
        View view = ViewFactory.createSlideLpView(params);
        activity.setContentView(view);
        idle(0);
        WebView web = (WebView) ((ViewGroup) find(view, "noah_webviewContainer")).getChildAt(0);

        float dp = activity.getResources().getDisplayMetrics().density;
        // The drag starts 5 dp above the view's bottom, and all distances are in dp so they hold
        // at any screen density.
        float bottom = view.getHeight() - 5 * dp;
        touch(view, MotionEvent.ACTION_DOWN, 100, bottom);
        touch(view, MotionEvent.ACTION_MOVE, 100, bottom - 20 * dp); // under the 50dp threshold
        assertTrue(progress.isEmpty() && shadowOf(web).getLastLoadedUrl() == null);
        touch(view, MotionEvent.ACTION_MOVE, 100, bottom - 150 * dp);
        assertTrue(progress.get(0) > 0 && progress.get(0) < 1);
        assertEquals(params.url, shadowOf(web).getLastLoadedUrl());
        touch(view, MotionEvent.ACTION_UP, 100, bottom - 150 * dp);
        // After release, a second of animation must bring the last reported progress to 1, with
        // the panel fully pulled in.
        idle(1000);
        assertEquals(1f, progress.get(progress.size() - 1), 0.01f);

        // A download link in the page goes to DownloadHelper with the app's details added.
        shadowOf(web).getDownloadListener().onDownloadStart(base + "/app.apk", "", "", "", 0);
        // The app name and pid are added as query parameters, URL-encoded so spaces become %20.
        // waitFor is needed because the request arrives on the server thread.
        waitFor(() -> "addl_appinfo_name=Demo%20App&addl_adinfo_pid=p%201".equals(download));

        Thread.sleep(100); // the page takes 100 ms of the clock the times are read from
        // onPageFinished marks the page as loaded; the top arrow then closes the panel, and
        // onSlideExit must report loaded with load and show times of at least 100 ms each.
        shadowOf(web).getWebViewClient().onPageFinished(web, params.url);
        find(view, "noah_splash_lp_top_arrow").performClick();
        idle(1000);
        // Only those three booleans appear, because the /app.apk request is kept out of events.
        assertEquals(Arrays.asList(true, true, true), events);
        assertNull(web.getParent().getParent().getParent().getParent()); // the panel is gone
    }

    /**
     * Records each multiple-button click as action@index; the other callbacks do nothing.
     */
    private final InteractiveCallback callback = new InteractiveCallback() {
        @Override public String getInteractTipText() { return ""; }
        @Override public void onShake(ShakeParams params) { }
        @Override public void onSlideUnlock() { }
        @Override public void onMultipleBtnClick(String action, int index) { events.add(action + "@" + index); }
    };

    /**
     * Always two texts and two actions whatever the count, so a count of 3 gives the view
     * mismatched data.
     */
    private View buttons(int count) {
        SplashMultipleBtnView.ButtonParams params = new SplashMultipleBtnView.ButtonParams();
        params.context = activity;
        params.callback = callback;
        params.btnCount = count;
        params.btnTexts = new String[]{"Get", "More"};
        params.btnActions = new String[]{"dl", "detail"};
        return ViewFactory.createMultipleBtnView(params);
    }

    @Test
    public void multipleButtonsReportTheirActionAndBadDataFallsBackToTheBanner() {
        View view = buttons(2);
        // With a count of 2, the second item shows the second text and the third item is hidden.
        assertEquals("More", ((TextView) find(find(view, "noah_btnItem2"), "noah_tvShow")).getText().toString());
        assertEquals(View.GONE, find(view, "noah_btnItem3").getVisibility());
        find(view, "noah_btnItem2").performClick();
        // Indexes are zero-based, so these clicks record detail@1 and then dl@0.
        find(view, "noah_btnItem1").performClick();

        view = buttons(3); // three buttons, two texts
        ViewGroup container = (ViewGroup) find(view, "noah_llContainer");
        // With mismatched data, the view ends its container with a banner tagged
        // default_banner_tag and hides the description; tapping that banner reports the first
        // action at index 0.
        View banner = container.getChildAt(container.getChildCount() - 1);
        assertEquals("default_banner_tag", banner.getTag());
        assertEquals(View.GONE, find(view, "noah_tvDesc").getVisibility());
        banner.performClick();
        assertEquals(Arrays.asList("detail@1", "dl@0", "dl@0"), events);

        SplashMultipleBtnView.ButtonParams params = new SplashMultipleBtnView.ButtonParams();
        params.context = activity;
        params.btnCount = 4; // four full buttons and no callback: the banner, and a tap on it does nothing
        params.btnTexts = params.btnActions = new String[]{"a", "b", "c", "d"};
        container = (ViewGroup) find(ViewFactory.createMultipleBtnView(params), "noah_llContainer");
        container.getChildAt(container.getChildCount() - 1).performClick();
        // Still three events, so the tap on a banner with no callback added nothing.
        assertEquals(3, events.size());
    }

    @Test
    public void theServerBannerShowsItsStyleAnimatesAndTakesTapsInItsWidenedArea() throws Exception {
        AdBannerStrategy.Border border = new AdBannerStrategy.Border();
        border.bgColor = "#FF202020";
        // The tappable area extends 30 px above the border, which the taps at the end of this test
        // probe.
        border.clickHeightExtend = 30;
        border.animation = new AdBannerStrategy.Animation();
        border.animation.style = "color";
        border.animation.propFrom = "#FF000000";
        border.animation.propTo = "#FF0000FF";
        border.animation.time = 1;
        border.animation.isRepeat = 1;
        AdBannerStrategy.Icon icon = new AdBannerStrategy.Icon();
        icon.width = 30;
        icon.imageStyle = 1;
        icon.imageUrl = base + "/icon.png";
        AdBannerStrategy.Content title = new AdBannerStrategy.Content(), sub = new AdBannerStrategy.Content();
        title.title = "Open";
        title.textAlignment = 1; // the line with the higher alignment is bold
        sub.title = "More";
        AdBannerStrategy strategy = new AdBannerStrategy();
        strategy.border = border;
        strategy.icons = Arrays.asList(icon);
        strategy.contents = Arrays.asList(title, sub);
        SdkAdverConfigManager.getInstance().setBannerStrategy(strategy);

        // The banner is built from the strategy just set on the shared config. Its first child is
        // the bordered container, whose GradientDrawable carries bgColor.
        View view = SdkAdverConfigManager.getInstance().getBannerContainerStrategy(activity, false, "ad-1", null);
        ViewGroup container = (ViewGroup) ((ViewGroup) view).getChildAt(0);
        GradientDrawable background = (GradientDrawable) container.getBackground();
        assertEquals(0xFF202020, background.getColor().getDefaultColor());
        view.setOnClickListener(events::add);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        activity.setContentView(parent);
        idle(2100); // the border's colour runs from black to blue, 1 s after it is shown
        assertEquals(0xFF0000FF, background.getColor().getDefaultColor());

        ImageView iconView = (ImageView) container.getChildAt(0);
        // The icon is fetched from the local server off the main thread, so the test polls until
        // it is drawn.
        waitFor(() -> iconView.getDrawable() != null);
        TextView first = (TextView) ((ViewGroup) container.getChildAt(1)).getChildAt(0);
        assertEquals("Open", first.getText().toString());
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());

        int[] at = new int[2];
        // Window coordinates of the container's top-left corner, so the taps sit a fixed distance
        // above its top edge.
        container.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        for (int above : new int[]{20, 40}) { // 30 px above the border still clicks
            touch(window, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] - above);
            touch(window, MotionEvent.ACTION_UP, at[0] + 50, at[1] - above);
        }
        // Only one click arrives: the tap 20 px above the border falls within the 30 px extension,
        // and the tap 40 px above does not. The view reported to the listener is the inner
        // container, not the outer view.
        assertEquals(Arrays.asList("/icon.png", container), events);
    }

    @Test
    public void aRebindOrReattachRestartsTheBorderWithoutStaleInsetsAndNoBorderStillShowsText() {
        ShadowChoreographer.setPaused(true); // frames follow the clock, in frames(), so an animation can be seen midway
        AdBannerStrategy.Icon icon = new AdBannerStrategy.Icon();
        icon.imageUrl = base + "/icon.png"; // on the left
        AdBannerStrategy.Content title = new AdBannerStrategy.Content();
        title.title = "Open";
        AdBannerStrategy first = new AdBannerStrategy(), second = new AdBannerStrategy(), plain = new AdBannerStrategy();
        first.border = new AdBannerStrategy.Border();
        first.border.animation = new AdBannerStrategy.Animation();
        first.border.animation.style = "alpha";
        first.border.animation.propFrom = "0.5"; // no propTo
        first.border.animation.time = 0.5f; // forever, back and forth
        first.icons = Arrays.asList(icon);
        // All three strategies share one content list, and only first has an icon.
        first.contents = second.contents = plain.contents = Arrays.asList(title);
        SdkAdverConfigManager.getInstance().setBannerStrategy(first);
        SplashBannerLayout view = (SplashBannerLayout) SdkAdverConfigManager.getInstance().getBannerContainerStrategy(activity, false, null, null);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view);
        activity.setContentView(parent);
        // 1.5 s into the half-second alpha cycle, the view is detached and attached again.
        frames(1500);
        parent.removeView(view); // detached and attached again, as in a list
        parent.addView(view);
        ViewGroup container = (ViewGroup) view.getChildAt(0);
        // After reattaching, the container still holds exactly the icon and the text, with neither
        // added twice.
        assertEquals(2, container.getChildCount());
        frames(1200);
        float alpha = container.getAlpha();
        frames(200);
        // Alpha differs between two points 200 ms apart, so the animation is running again after
        // the reattach.
        assertTrue(alpha != container.getAlpha());

        second.border = new AdBannerStrategy.Border();
        second.border.animation = new AdBannerStrategy.Animation();
        second.border.animation.style = "color";
        second.border.animation.propTo = "#FF0000FF";
        second.border.animation.time = 1;
        second.border.animation.isRepeat = 1;
        view.bind(second, null, null); // while shown
        frames(2100);
        ViewGroup now = (ViewGroup) view.getChildAt(0);
        assertEquals(1f, now.getAlpha(), 0f); // the old border's animation stopped
        assertEquals(0xFF0000FF, ((GradientDrawable) now.getBackground()).getColor().getDefaultColor());
        // second has no icon, so its first child must have a left margin of 0, with nothing left
        // over from first's icon layout.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) now.getChildAt(0).getLayoutParams()).leftMargin);

        view.bind(plain, null, null);
        // plain has no border, yet its text still shows, one level deeper within the view's first
        // child.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Open", text.getText().toString());
    }

    private void frames(long ms) {
        // Advances the clock in 100 ms steps, so the paused choreographer delivers a frame at each
        // step instead of one jump.
        for (long t = 0; t < ms; t += 100) {
            idle(100);
        }
    }

    @Test
    public void anImageFromTheLocalServerIsDownloadedOnceAndShownInAView() throws Exception {
        // A nanoTime query makes the URL new to this run, so its first download must reach the
        // server and the second must come from the cache.
        String url = base + "/icon.png?at=" + System.nanoTime();
        List<String> results = new ArrayList<>();
        ImageLoaderUtils.ImageDownloadCallback callback = (ok, u, msg) -> results.add(ok + ": " + msg);
        for (String each : new String[]{url, url, base + "/missing.png"}) { // the second is cached
            int size = results.size();
            ImageLoaderUtils.downloadImage(each, callback);
            // Each callback is awaited before the next request, so the results keep their order.
            waitFor(() -> results.size() > size);
        }
        ImageLoaderUtils.downloadImage("", callback);
        assertEquals(Arrays.asList("true: Download success", "true: Download success", "false: failed",
                "false: failed: empty source url"), results);
        // One /icon.png request for two downloads shows the cache was used, and the empty URL made
        // no request; the recorded path leaves out the query.
        assertEquals(Arrays.asList("/icon.png", "/missing.png"), events);

        ImageView view = new ImageView(activity);
        // The cached copy for the URL is read back; a width of 4 matches the server's PNG.
        view.setImageBitmap(ImageLoaderUtils.loadLocalBitmap(activity, url));
        assertEquals(4, view.getDrawable().getIntrinsicWidth());
    }

    private final RewardVideoDialog.RewardVideoCloseListener listener = new RewardVideoDialog.RewardVideoCloseListener() {
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onContinueVideo() { events.add("continue"); }
    };

    private View in(Dialog dialog, String name) {
        return find(dialog.getWindow().getDecorView(), name);
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) in(dialog, name)).getText().toString();
    }

    @Test
    public void rewardPromptsReportCloseAsCancelAndEverythingElseAsContinue() {
        RewardVideoDialog.showCloseDialog(activity, 5, listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message includes the number passed to the prompt.
        assertTrue(text(dialog, "noah_continue_message").contains("5"));
        in(dialog, "noah_dialog_rewardvideo_btn_close").performClick();
        assertFalse(dialog.isShowing());

        RewardVideoDialog.showContinueDialog(activity, 3, listener);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, "noah_continue_message").contains("3"));
        // The continue prompt's cancel button reports continue, not cancel, and dismisses the
        // dialog.
        in(dialog, "noah_dialog_rewardvideo_btn_cancel").performClick();
        assertFalse(dialog.isShowing());

        RewardVideoDialog.showContinueDialog(activity, 0, listener);
        dialog = ShadowDialog.getLatestDialog();
        // With 0, the message is the fixed noah_msg_rewardvideo_get string instead of one
        // containing a number.
        assertEquals(activity.getString(R.string.noah_msg_rewardvideo_get), text(dialog, "noah_continue_message"));
        dialog.cancel(); // back key
        idle(0);
        // Only the close button gives cancel; the cancel button and the back key both give
        // continue.
        assertEquals(Arrays.asList("cancel", "continue", "continue"), events);
    }

    @Test
    public void theDownloadSheetShowsTheAppAndOpensItsLinks() {
        AdData ad = new AdData();
        ad.appInfo = new AdData.AppInfo();
        ad.appInfo.appName = "Demo App";
        ad.appInfo.policyUrl = "https://app.example/policy";
        ad.appInfo.permissionUrl = "https://app.example/permissions";
        DownloadDialog.showDownloadDialog(activity, ad, () -> events.add("download"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Demo App", text(dialog, "tvDownloadDialogAppName"));

        in(dialog, "noah_tvDownloadDialogPolicy").performClick();
        in(dialog, "noah_tvDownloadDialogPermission").performClick();
        in(dialog, "noah_tvDownloadDialogFunctionDesc").performClick();
        // The function description opens a fixed page, while the policy and permission links open
        // the app's own URLs from the ad data.
        for (String url : new String[]{"https://docs.example/function/desc.html", "https://app.example/permissions", "https://app.example/policy"}) {
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString()); // the last first
        }
        in(dialog, "noah_tvDownloadDialogDownload").performClick();
        assertEquals(Arrays.asList("download"), events);
        // The download button both reports through the callback and dismisses the sheet.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theScrollerFollowsADragPastItsEdgeAndBouncesBack() {
        BounceScrollView scroller = new BounceScrollView(activity);
        scroller.setMaxOverScrollDistance(100);
        // A child 2000 px wide puts the content at its left edge, so a drag to the right pulls
        // past that edge.
        scroller.addView(new View(activity), new FrameLayout.LayoutParams(2000, 100));
        scroller.setOnScrollViewListener(new BounceScrollView.ScrollListener() {
            @Override public void onScrollPositionChanged(int l, int t, int oldl, int oldt) { }
            @Override public void onOverScroll(float deltaX) { }
            @Override public void onTouchReleased(boolean cancel, float deltaX) { events.add("released " + deltaX); }
            @Override public void onReleaseAnimationEnd() { events.add("back"); }
        });
        activity.setContentView(scroller);
        idle(0);

        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0);
        scroller.dispatchTouchEvent(event);
        event = MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 60, 50, 0);
        event.addBatch(down + 20, 100, 50, 1, 1, 0); // 40 px right at the left edge: 20 px after damping
        scroller.dispatchTouchEvent(event);
        assertEquals(20f, scroller.getTranslationX(), 0f);
        event.addBatch(down + 30, 500, 50, 1, 1, 0); // far past the limit
        scroller.dispatchTouchEvent(event);
        // Further movement is clamped at the 100 px set by setMaxOverScrollDistance.
        assertEquals(100f, scroller.getTranslationX(), 0f);
        scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 500, 50, 0));
        // On release, the 100 px offset is reported, then the bounce animation returns the
        // translation to 0 within a second and reports its end.
        idle(1000);
        assertEquals(0f, scroller.getTranslationX(), 0f);
        assertEquals(Arrays.asList("released 100.0", "back"), events);
    }

    @Test
    public void materialTypesMapAsTheirCodeSays() {
        // Pins the mapping for a few codes; the grade of code 95 gives an aspect ratio of 0.5625,
        // which is 9/16.
        assertEquals(9, AdMaterialType.getMaterialGradeForPolicy(AdMaterialType.portraitVideoOpen, true));
        assertEquals(5, AdMaterialType.getMaterialGrade(AdMaterialType.portraitVideoOpen));
        assertEquals(0.5625, AdMaterialType.getAspectRatio(AdMaterialType.getMaterialGrade("95")), 0);
        assertEquals(4, AdMaterialType.getDisplayGrade("65"));
        assertTrue(AdMaterialType.isKnownType("6073") && !AdMaterialType.isKnownType("6007"));
        assertTrue(AdMaterialType.isLandscapeVideo("74") && !AdMaterialType.isPortraitVideo("74"));
        assertEquals("", AdMaterialType.getTypeDescription(AdMaterialType.typeCode85));
    }
}
