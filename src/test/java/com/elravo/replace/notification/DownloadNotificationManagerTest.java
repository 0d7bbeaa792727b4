/*
 * Runs real downloads through the download engine against an in-process HTTP server and checks the
 * notification that DownloadNotificationManager posts. The server streams a fixed random file with
 * Range support, but holds every byte from the halfway point until the opened latch is counted
 * down. This keeps each download in progress long enough to see the progress bar or to pause it.
 * Each test waits for progress, acts on the notification by inflating its RemoteViews and clicking
 * them, then releases the gate and waits for success. It then compares the saved file byte for
 * byte. await() alternates main-looper turns with real sleeps because the engine works on
 * background threads.
 */
package com.elravo.replace.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.replace.SdkCreateTaskInfo;
import com.elravo.replace.SdkDownloadTask;
import com.elravo.replace.SdkDownloadTaskState;
import com.elravo.sdk.download.DownloadHelper;
import com.elravo.sdk.util.ResUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc.browser.download.downloader.DownloadEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationManagerTest {

    /**
     * 2 << 20 = 2,097,152 bytes, filled from a fixed seed so every run serves the same content.
     */
    static final byte[] DATA = new byte[2 << 20];
    static {
        new Random(3).nextBytes(DATA);
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /** Bytes at or past this offset wait until {@link #opened} is counted down. */
    private volatile long gate = DATA.length / 2;
    /**
     * Once counted down it stays open, so every later request streams without waiting.
     */
    private final CountDownLatch opened = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS choose a free port; url() reads back the chosen one.
        startServer(0);
        DownloadEngine.init(app);
    }

    private void startServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A cached pool gives each exchange its own thread, so a handler blocked at the gate does
        // not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
    }

    @After
    public void tearDown() {
        // Released before stopping so any handler still waiting at the gate ends instead of
        // sitting out its 20 s timeout.
        opened.countDown();
        server.stop(0);
    }

    // Answers Range requests for DATA.
    private void serve(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        long start = 0, end = DATA.length - 1;
        if (range != null) {
            // For example, "bytes=1048576-" splits into "1048576" and an empty end, which becomes
            // the last index, 2097151; the limit −1 keeps that empty field.
            String[] se = range.substring("bytes=".length()).split("-", -1);
            start = Long.parseLong(se[0]);
            end = se[1].isEmpty() ? end : Long.parseLong(se[1]);
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + DATA.length);
        }
        // A Range request gets 206 with only the requested length, here 1,048,576 bytes, and a
        // plain one gets 200 with the whole 2,097,152.
        ex.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
        try (OutputStream out = ex.getResponseBody()) {
            // Sent in 16 KiB chunks with a 1 ms pause each, so progress comes in many steps rather
            // than one write.
            for (long p = start; p <= end; p += 16384) {
                if (p >= gate) {
                    // The wait has a timeout, so a test that never opens the gate still ends its
                    // response after 20 s.
                    opened.await(20, TimeUnit.SECONDS);
                }
                // The last chunk is cut short at end + 1 so no byte past the requested range is
                // written.
                out.write(DATA, (int) p, (int) Math.min(16384, end + 1 - p));
                out.flush();
                Thread.sleep(1);
            }
        } catch (IOException | InterruptedException e) {
            // the engine closed the connection
        }
        ex.close();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    /** Runs the main looper (its clock 250 ms a turn) until done, for at most 30 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // The looper clock moves 250 ms per turn while the 2 ms real sleep gives the engine's
        // threads time; the 30 s limit is wall-clock time.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(2);
        }
    }

    /** The notification's custom view as the system shows it, or null. */
    private View shown(SdkDownloadTask task) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(task.getTaskId());
        // Inflating the RemoteViews into a throwaway parent gives a real view tree whose text,
        // progress and visibility can be read.
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    private String info(View view) {
        return ((TextView) view.findViewById(ResUtil.getViewId(app, "download_service_info"))).getText().toString();
    }

    private boolean showsProgress(SdkDownloadTask task) {
        View view = shown(task);
        if (view == null) {
            return false;
        }
        ProgressBar bar = view.findViewById(ResUtil.getViewId(app, "download_service_pb_running_for_intl"));
        View button = view.findViewById(ResUtil.getViewId(app, "download_control_btn"));
        // Progress counts only once the bar shows a non-zero value and the control button is
        // visible, so one poll cannot pass on an empty bar.
        return bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0 && button.getVisibility() == View.VISIBLE;
    }

    private String text(DownloadConstant.RemoteStr str) {
        return DownloadConstant.getText(app, str);
    }

    /** Clicks the notification's view: its PendingIntent reaches NotificationMessageReceiver. */
    private void click(SdkDownloadTask task) {
        shown(task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SdkDownloadTask startTask(String name) {
        // The task's id, 7, is the id shown() uses to look up the posted notification.
        DownloadNotificationManager manager = new DownloadNotificationManager(app, (context, path) -> false);
        SdkDownloadTask task = new SdkDownloadTask(7, new SdkCreateTaskInfo(url(), folder.getRoot().getPath(), name), manager);
        assertTrue(task.start());
        return task;
    }

    // A landing page's download shows progress, then success; a click installs the file.
    @Test
    public void landingPageDownloadShowsProgressThenSuccessAndInstallsTheWholeFile() throws Exception {
        // The query part does not reach the saved name: the file is looked for as app.apk below.
        SdkDownloadTask task = DownloadHelper.startDownload(app, url() + "?addl_adinfo_pid=9", null, null, null, null);
        await(() -> showsProgress(task));
        // Opened only after progress has been seen, so the notification is checked while the
        // download is still held at the halfway gate.
        opened.countDown();
        await(() -> task.getSdkDownloadState() == SdkDownloadTaskState.SDK_DOWNLOAD_SUCCESS);
        assertEquals(text(DownloadConstant.RemoteStr.Success), info(shown(task)));

        File saved = new File(task.getUCTaskInfoDirc(), "app.apk");
        assertArrayEquals(DATA, Files.readAllBytes(saved.toPath()));
        // After success only the data file remains; the task's info file is gone.
        assertFalse(new File(task.getUCTaskInfoDirc(), task.getUCTaskInfoFileName()).exists());

        click(task);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The install intent grants read access to its content URI, and reading through it yields
        // the exact downloaded bytes.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(DATA, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
    }

    // The notification pauses the download and resumes it to a byte-exact file.
    @Test
    public void notificationPausesAndResumes() throws Exception {
        SdkDownloadTask task = startTask("p.apk");
        await(() -> showsProgress(task));
        // While held at the gate, the first click pauses the download.
        click(task);
        await(() -> task.getSdkDownloadState() == SdkDownloadTaskState.SDK_DOWNLOAD_PAUSE);
        assertEquals(text(DownloadConstant.RemoteStr.Pause), info(shown(task)));

        // The gate is opened before resuming, so the second click can run the download to the end.
        opened.countDown();
        click(task);
        await(() -> task.getSdkDownloadState() == SdkDownloadTaskState.SDK_DOWNLOAD_SUCCESS);
        // The file must match DATA exactly, so the bytes written before the pause and those
        // fetched after it must join up.
        assertArrayEquals(DATA, Files.readAllBytes(new File(folder.getRoot(), "p.apk").toPath()));
    }

    // A download whose server goes away shows the failure; its retry restarts it to the whole file.
    @Test
    public void failedDownloadShowsFailureAndRetryRestarts() throws Exception {
        SdkDownloadTask task = startTask("f.apk");
        await(() -> showsProgress(task));
        int port = server.getAddress().getPort();
        // Stopping the server mid-stream cuts the connection while the handler waits at the gate,
        // which leads to the failed state.
        server.stop(0);
        await(() -> task.getSdkDownloadState() == SdkDownloadTaskState.SDK_DOWNLOAD_FAILED);
        assertEquals(text(DownloadConstant.RemoteStr.Fail), info(shown(task)));

        opened.countDown();
        // Restarting on the same port keeps the task's original URL valid for the retry.
        startServer(port);
        click(task);
        await(() -> task.getSdkDownloadState() == SdkDownloadTaskState.SDK_DOWNLOAD_SUCCESS);
        assertArrayEquals(DATA, Files.readAllBytes(new File(folder.getRoot(), "f.apk").toPath()));
    }
}
