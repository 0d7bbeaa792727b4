package com.elravo.adn.extend.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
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
import com.elravo.adn.extend.view.banner.SplashBannerLayout;
import com.elravo.adn.extend.view.multiplebtn.SplashMultipleBtnView;
import com.elravo.adn.extend.view.slidelp.SlideLpView;
import com.elravo.adn.extend.view.slidelp.SlideLpWebView;
import com.elravo.adn.extend.view.widget.ImageWidgetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The swipe-up landing page, the multiple-button splash and the server-styled banner. */
@RunWith(RobolectricTestRunner.class)
public class AdPagesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final float dp = activity.getResources().getDisplayMetrics().density;
    private final List<String> events = new ArrayList<>();

    private final InteractiveCallback callback = new InteractiveCallback() {
        @Override public String getInteractTipText() { return ""; }
        @Override public void onShake(ShakeParams params) { }
        @Override public void onSlideUnlock() { events.add("unlock"); }
        @Override public void onMultipleBtnClick(String action, int index) { events.add(action + "@" + index); }
    };

    private HttpServer server;
    private String base;
    private final AtomicInteger requests = new AtomicInteger();

    /** A local image server: /icon.png is a 4x3 PNG, anything else is not found. */
    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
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
        SdkAdverConfigManager.getInstance().setBannerStrategy(null);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View find(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private <T extends View> T findType(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findType(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private void touch(View target, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    @Test
    public void aSwipeUpPullsTheLandingPageInAndClosingReportsItsTimes() throws Exception {
        List<Float> progress = new ArrayList<>();
        long[] exit = new long[3];
        SlideLpView.SlideLpParams params = new SlideLpView.SlideLpParams();
        params.context = activity;
        params.url = "https://ad.example/landing";
        params.appName = "Demo App";
        params.adPid = "p 1";
        params.slideListener = new SlideLpView.SlideLpListener() {
            @Override public void onSlideProgress(float p) { progress.add(p); }
            @Override public void onSlideExit(boolean loaded, long loadTime, long showTime) {
                exit[0] = loaded ? 1 : 0;
                exit[1] = loadTime;
                exit[2] = showTime;
            }
        };
        View view = ViewFactory.createSlideLpView(params);
        activity.setContentView(view);
        idle(0);
        WebView web = findType(view, WebView.class);
        View panel = findType(view, SlideLpWebView.class);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        long down = SystemClock.uptimeMillis();
        float bottom = view.getHeight() - 5 * dp;
        touch(view, down, MotionEvent.ACTION_DOWN, 100, bottom);
        touch(view, down, MotionEvent.ACTION_MOVE, 100, bottom - 20 * dp); // under the 50dp threshold
        assertTrue(progress.isEmpty());
        assertNull(shadowOf(web).getLastLoadedUrl());
        touch(view, down, MotionEvent.ACTION_MOVE, 100, bottom - 150 * dp);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(progress.get(0) > 0 && progress.get(0) < 1);
        assertEquals(params.url, shadowOf(web).getLastLoadedUrl());
        touch(view, down, MotionEvent.ACTION_UP, 100, bottom - 150 * dp);
        idle(1000);
        assertEquals(1f, progress.get(progress.size() - 1), 0.01f);

        // A download link in the page goes to DownloadHelper with the app's details added.
        shadowOf(web).getDownloadListener().onDownloadStart("https://ad.example/app.apk", "", "", "", 0);
        assertEquals("https://ad.example/app.apk?addl_appinfo_name=Demo%20App&addl_adinfo_pid=p%201", lastDownloadUrl());

        Thread.sleep(100); // the page takes 100 ms of the clock the times are read from
        shadowOf(web).getWebViewClient().onPageFinished(web, params.url);
        idle(200);
        find(view, "noah_splash_lp_top_arrow").performClick();
        idle(1000);
        assertEquals(1, exit[0]);
        assertTrue(exit[1] >= 100 && exit[2] >= 100);
        assertNull(panel.getParent());
    }

    /** What DownloadHelper.startDownload leaves behind for the URL it was given. */
    private String lastDownloadUrl() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(manager).getRequestCount();
        return shadowOf(shadowOf(manager).getRequest(count - 1)).getUri().toString();
    }

    private SplashMultipleBtnView.ButtonParams buttons(int count, String... textsAndActions) {
        SplashMultipleBtnView.ButtonParams params = new SplashMultipleBtnView.ButtonParams();
        params.context = activity;
        params.callback = callback;
        params.btnCount = count;
        params.descText = "选一个";
        int n = textsAndActions.length / 2;
        params.btnTexts = Arrays.copyOfRange(textsAndActions, 0, n);
        params.btnActions = Arrays.copyOfRange(textsAndActions, n, 2 * n);
        return params;
    }

    @Test
    public void multipleButtonsReportTheirActionAndBadDataFallsBackToTheBanner() {
        View view = ViewFactory.createMultipleBtnView(buttons(2, "下载", "详情", "dl", "detail"));
        assertEquals("详情", ((TextView) find(find(view, "noah_btnItem2"), "noah_tvShow")).getText().toString());
        assertEquals(View.GONE, find(view, "noah_btnItem3").getVisibility());
        find(view, "noah_btnItem2").performClick();
        find(view, "noah_btnItem1").performClick();
        assertEquals(Arrays.asList("detail@1", "dl@0"), events);

        events.clear();
        view = ViewFactory.createMultipleBtnView(buttons(3, "下载", "详情", "dl", "detail"));
        ViewGroup container = (ViewGroup) find(view, "noah_llContainer");
        View banner = container.getChildAt(container.getChildCount() - 1);
        assertEquals("default_banner_tag", banner.getTag());
        assertEquals(View.GONE, find(view, "noah_tvDesc").getVisibility());
        banner.performClick();
        assertEquals(Arrays.asList("dl@0"), events);
    }

    @Test
    public void theServerBannerShowsItsStyleAnimatesAndTakesTapsInItsWidenedArea() throws Exception {
        AdBannerStrategy strategy = new AdBannerStrategy();
        strategy.border = new AdBannerStrategy.Border();
        strategy.border.bgColor = "#FF202020";
        strategy.border.sideColor = "#FFFFFFFF";
        strategy.border.clickHeightExtend = 30;
        strategy.border.animation = new AdBannerStrategy.Animation();
        strategy.border.animation.style = "color";
        strategy.border.animation.propFrom = "#FF000000";
        strategy.border.animation.propTo = "#FF0000FF";
        strategy.border.animation.time = 1;
        strategy.border.animation.isRepeat = 1;
        AdBannerStrategy.Icon icon = new AdBannerStrategy.Icon();
        icon.width = 30;
        icon.imageStyle = 1;
        icon.imageUrl = base + "/icon.png";
        strategy.icons = Arrays.asList(icon);
        AdBannerStrategy.Content title = new AdBannerStrategy.Content();
        title.title = "立即查看";
        title.color = "#FFFFFF00";
        title.textAlignment = 1;
        AdBannerStrategy.Content sub = new AdBannerStrategy.Content();
        sub.title = "了解更多";
        strategy.contents = Arrays.asList(title, sub);
        SdkAdverConfigManager.getInstance().setBannerStrategy(strategy);

        View view = SdkAdverConfigManager.getInstance().getBannerContainerStrategy(activity, false, "ad-1", null);
        ViewGroup container = (ViewGroup) ((SplashBannerLayout) view).getChildAt(0);
        GradientDrawable border = (GradientDrawable) container.getBackground();
        assertEquals(0xFF202020, border.getColor().getDefaultColor());
        List<View> clicks = new ArrayList<>();
        view.setOnClickListener(clicks::add);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(view, new FrameLayout.LayoutParams(-1, -2, android.view.Gravity.CENTER));
        activity.setContentView(parent);
        idle(2100); // the border's colour runs from black to blue, 1 s after it is shown
        assertEquals(0xFF0000FF, border.getColor().getDefaultColor());
        assertEquals("ad-1", container.getTag());
        assertEquals(Math.round(56 * dp), container.getHeight());
        ImageWidgetView iconView = (ImageWidgetView) container.getChildAt(0);
        assertEquals(Math.round(30 * dp), iconView.getWidth());
        waitFor(() -> iconView.getDrawable() != null);
        ViewGroup texts = (ViewGroup) container.getChildAt(1);
        TextView first = (TextView) texts.getChildAt(0);
        assertEquals("立即查看", first.getText().toString());
        assertEquals(0xFFFFFF00, first.getCurrentTextColor());
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) texts.getChildAt(1)).getTypeface().getStyle());

        int[] at = new int[2];
        container.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        touch(window, down, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] - 20);
        touch(window, down, MotionEvent.ACTION_UP, at[0] + 50, at[1] - 20);
        assertEquals(Arrays.asList(container), clicks);
        touch(window, down, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] - 40);
        touch(window, down, MotionEvent.ACTION_UP, at[0] + 50, at[1] - 40);
        assertEquals(1, clicks.size());
    }

    @Test
    public void anImageFromTheLocalServerIsDownloadedOnceAndShownInAView() throws Exception {
        List<String> results = new ArrayList<>();
        ImageLoaderUtils.ImageDownloadCallback callback = (ok, url, msg) -> results.add(ok + ": " + msg);
        String url = base + "/icon.png?at=" + System.nanoTime();
        ImageLoaderUtils.downloadImage2(url, callback);
        waitFor(() -> results.size() == 1);
        ImageLoaderUtils.downloadImage2(url, callback); // cached
        waitFor(() -> results.size() == 2);
        ImageLoaderUtils.downloadImage2(base + "/missing.png", callback);
        waitFor(() -> results.size() == 3);
        ImageLoaderUtils.downloadImage2("", callback);
        assertEquals(Arrays.asList("true: Download success", "true: Download success", "false: failed",
                "false: failed: empty source url"), results);
        assertEquals(2, requests.get());

        ImageView view = new ImageView(activity);
        view.setImageBitmap(ImageLoaderUtils.loadLocalBitmap(activity, url));
        assertEquals(4, view.getDrawable().getIntrinsicWidth());
        assertEquals(ImageLoaderUtils.getLocalPath(activity, url), ImageLoaderUtils.getLocalPath(activity, "file://" + ImageLoaderUtils.getLocalPath(activity, url)));
    }
}
