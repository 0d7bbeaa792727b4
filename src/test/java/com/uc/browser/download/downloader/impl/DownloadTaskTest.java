/*
 * Runs DownloadTask and its parts against a local HttpServer that serves DATA on several paths.
 * The tests check the bytes on disk, the Range headers and paths the server saw, and the callbacks
 * the task made. setUp binds a free port and initialises DownloadEngine before each test.
 * Callbacks reach the test while await turns the main looper. The gate and opened fields let a
 * test stall the server partway through the body. The last few tests drive DownloadWorker,
 * SpeedMeterImpl, HttpUtils and IoThread on their own.
 */
package com.uc.browser.download.downloader.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.uc.browser.download.downloader.DownloadEngine;
import com.uc.browser.download.downloader.DownloadRequest;
import com.uc.browser.download.downloader.DownloadRequest.FileExistMode;
import com.uc.browser.download.downloader.impl.segment.Segment;
import com.uc.browser.download.downloader.impl.util.HttpUtils;
import com.uc.browser.download.downloader.impl.writer.IoThread;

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
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /**
     * The data is 3 << 20 = 3,145,728 bytes, filled from the fixed seed 7, so every run serves the
     * same content.
     */
    static final byte[] DATA = new byte[3 << 20];
    static {
        new Random(7).nextBytes(DATA);
    }

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * Server pool threads append to these lists while the test thread reads them, hence
     * copy-on-write lists.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    /** Bytes at or past this offset wait until {@link #opened} is counted down. */
    private volatile long gate = Long.MAX_VALUE;
    /**
     * This latch opens only once; after a test or tearDown counts it down, the gate no longer
     * holds back any response.
     */
    private final CountDownLatch opened = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        DownloadEngine.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Opening the latch first releases any handler stalled at the gate; otherwise it would sit
        // for up to 20 s.
        opened.countDown();
        server.stop(0);
    }

    // /range answers Range requests, /plain ignores them, /chunked sends no length,
    // /redirect, /moved and /loop answer 302, /auth wants Basic user:pass; anything else is a 404.
    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        paths.add(path);
        String range = ex.getRequestHeaders().getFirst("Range");
        String auth = "Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes(StandardCharsets.UTF_8));
        if (path.equals("/redirect") || path.equals("/loop") || path.equals("/moved")) {
            // /loop points back to itself, /moved points to /missing (which answers 404), and
            // /redirect points to /range.
            ex.getResponseHeaders().add("Location", path.equals("/loop") ? "/loop" : path.equals("/moved") ? "/missing" : "/range");
            ex.sendResponseHeaders(302, -1);
        } else if (path.equals("/range") || path.equals("/auth") && auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            long start = 0, end = DATA.length - 1;
            if (range != null) {
                ranges.add(range);
                // The limit -1 keeps a trailing empty part, so "bytes=1000-" splits into "1000"
                // and "", and end stays at the last byte.
                String[] se = range.substring("bytes=".length()).split("-", -1);
                start = Long.parseLong(se[0]);
                end = se[1].isEmpty() ? end : Long.parseLong(se[1]);
                ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + DATA.length);
            }
            // A ranged request gets 206 and exactly end - start + 1 bytes; one without a range
            // gets 200 and the whole array.
            send(ex, range != null ? 206 : 200, start, end, end - start + 1);
        } else if (path.equals("/plain") || path.equals("/chunked")) {
            // A length of 0 in sendResponseHeaders makes the server send chunked data with no
            // Content-Length, which is what /chunked needs; /plain sends the full length and
            // ignores Range.
            send(ex, 200, 0, DATA.length - 1, path.equals("/plain") ? DATA.length : 0);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }

    private void send(HttpExchange ex, int status, long start, long end, long length) throws IOException {
        ex.sendResponseHeaders(status, length);
        try (OutputStream out = ex.getResponseBody()) {
            // The body goes out in 16 KiB chunks (192 for the whole array), with a 1 ms sleep
            // after each, so a download lasts long enough to be paused partway.
            for (long p = start; p <= end; p += 16384) {
                // The check uses each chunk's start offset, so a chunk that begins below the gate
                // is still sent whole.
                if (p >= gate) {
                    opened.await(20, TimeUnit.SECONDS);
                }
                // The last chunk of a range can be shorter; for a range of 0-99 only 100 bytes are
                // written.
                out.write(DATA, (int) p, (int) Math.min(16384, end + 1 - p));
                out.flush();
                Thread.sleep(1);
            }
        } catch (IOException | InterruptedException e) {
            // the engine closed the connection
        }
    }

    static class Recorder implements DownloadTask.TaskListener {
        /**
         * The flags are set on whatever thread runs the callback and read by the test thread; done
         * is set together with either success or failed.
         */
        volatile boolean started, success, failed, paused, targetExists, done;

        @Override public void onDownloadTaskResponse(DownloadTask t, boolean c, int s, HashMap<String, String> h) { }
        @Override public void onDownloadTaskSpeedChanged(DownloadTask t, int speed) { }
        @Override public void onDownloadTaskStarted(DownloadTask t) { started = true; }
        @Override public void onDownloadTaskRedirect(DownloadTask t, String url) { }
        @Override public void onTargetFileExist(DownloadRequest r) { targetExists = true; }
        @Override public void onDownloadTaskFailed(DownloadTask t) { failed = done = true; }
        @Override public void onDownloadTaskPause(DownloadTask t) { paused = true; }
        @Override public void onDownloadTaskSuccess(DownloadTask t) { success = done = true; }
        @Override public void onDownloadTaskRetry(DownloadTask t, int count) { }
        @Override public void onDownloadTaskResume(DownloadTask t) { }
        @Override public void onDownloadTaskUpdateSegmentType(DownloadTask t, int type) { }
        @Override public boolean onInterceptDownloadWorkerRetry(DownloadTask t, DownloadWorker w, int code) { return false; }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The started argument is what task.start() must return; the STOP_CREATE case expects false.
     */
    private DownloadTask start(String url, String name, FileExistMode mode, Recorder recorder, boolean started) {
        DownloadRequest request = new DownloadRequest(url, null, name);
        request.directory = folder.getRoot().getPath();
        request.fileName = name;
        request.fileExistMode = mode;
        DownloadTask task = new DownloadTask(request, recorder);
        assertEquals(started, task.start());
        return task;
    }

    /** Runs the main looper (its clock 250 ms a turn) until done, for at most 20 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // idleFor moves the looper's clock 250 ms ahead and runs the tasks that are due; the
            // real sleep gives the download threads time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(2);
        }
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(folder.getRoot(), name).toPath());
    }

    /** The paths of the files this process holds open (Linux). */
    private static List<String> openFiles() throws IOException {
        List<String> open = new ArrayList<>();
        // Each entry under /proc/self/fd is a symbolic link to an open file, so this works only on
        // Linux.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    open.add(Files.readSymbolicLink(fd).toString());
                } catch (IOException e) {
                    // closed meanwhile
                }
            }
        }
        return open;
    }

    /** A worker on its own, writing into file; its listener's calls are recorded by name. */
    private DownloadWorker worker(String path, File file, List<String> calls) {
        // The proxy records the name of each WorkerListener method the worker calls and returns
        // null.
        DownloadWorker.WorkerListener listener = (DownloadWorker.WorkerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DownloadWorker.WorkerListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        return new DownloadWorker(url(path), new Segment(), new DownloadRequest(url(path), null, file.getName()), 3, file, -1, listener);
    }

    @Test
    public void downloadsIntoFolderAndNameInSeveralSegments() throws Exception {
        Recorder recorder = new Recorder();
        DownloadTask task = start(url("/range"), "a.bin", FileExistMode.REUSE, recorder, true);
        await(() -> recorder.done);
        assertTrue(recorder.started && recorder.success);
        assertEquals(DATA.length, task.getDownloadedLength());
        assertArrayEquals(DATA, read("a.bin"));
        // More than one Range request shows that the file was split into segments.
        assertTrue(ranges.toString(), ranges.size() > 1);
        String record = new File(folder.getRoot(), "a.bin.cfg").getPath();
        // Once the download has succeeded, no open descriptor may still point at the a.bin.cfg
        // record.
        assertTrue(openFiles().stream().noneMatch(f -> f.startsWith(record)));
    }

    @Test
    public void pausedDownloadResumesFromTheRecordInANewTask() throws Exception {
        // The server stalls at 1.5 MiB, so the pause below is sure to come while bytes are still
        // missing.
        gate = DATA.length / 2;
        Recorder first = new Recorder();
        DownloadTask task = start(url("/range"), "p.bin", FileExistMode.REUSE, first, true);
        // Pausing after a quarter of the file has arrived leaves a partial record to resume from.
        await(() -> task.getDownloadedLength() >= DATA.length / 4);
        assertTrue(task.pause());
        await(() -> first.paused);
        File record = new File(folder.getRoot(), "p.bin.cfg");
        assertTrue(record.length() > 0);

        // Opening the latch lets the stalled handlers finish, and clearing ranges keeps only the
        // second task's requests.
        opened.countDown();
        ranges.clear();
        Recorder second = new Recorder();
        start(url("/range"), "p.bin", FileExistMode.REUSE, second, true);
        await(() -> second.done);
        assertTrue(second.success);
        assertArrayEquals(DATA, read("p.bin"));
        assertFalse(record.exists());
        // No request starts at byte 0, so the new task resumed from the offsets in p.bin.cfg; the
        // success path then deletes the record.
        assertTrue(ranges.toString(), ranges.stream().noneMatch(r -> r.startsWith("bytes=0-")));
    }

    @Test
    public void rangelessChunkedAndRedirectedDownloadsAreExact() throws Exception {
        // /plain ignores Range, /chunked sends no length, and /redirect answers 302 to /range;
        // each must still produce the exact bytes.
        for (String path : new String[] {"/plain", "/chunked", "/redirect"}) {
            Recorder recorder = new Recorder();
            start(url(path), path.substring(1), FileExistMode.REUSE, recorder, true);
            await(() -> recorder.done);
            assertTrue(path, recorder.success);
            assertArrayEquals(path, DATA, read(path.substring(1)));
        }
    }

    @Test
    public void existingFileModesDoWhatTheySay() throws Exception {
        byte[] old = "old content".getBytes(StandardCharsets.UTF_8);
        for (FileExistMode mode : FileExistMode.values()) {
            String name = mode + ".bin";
            Files.write(new File(folder.getRoot(), name).toPath(), old);
            // RENAME also gets an existing .cfg file, so the test shows that neither old file is
            // touched.
            if (mode == FileExistMode.RENAME) Files.write(new File(folder.getRoot(), name + ".cfg").toPath(), old);
            Recorder recorder = new Recorder();
            // For STOP_CREATE, start() returns false and the test waits for onTargetFileExist
            // instead of done.
            DownloadTask task = start(url("/range"), name, mode, recorder, mode != FileExistMode.STOP_CREATE);
            await(() -> recorder.done || recorder.targetExists);
            if (mode == FileExistMode.STOP_CREATE) {
                assertArrayEquals(old, read(name));
            } else if (mode == FileExistMode.RENAME) {
                // The new name puts "(1)" before the extension, and the request's fileName is
                // updated to match.
                assertEquals("RENAME(1).bin", task.getRequest().fileName);
                assertArrayEquals(DATA, read("RENAME(1).bin"));
                assertArrayEquals(old, read(name));
                assertArrayEquals(old, read(name + ".cfg"));
            } else {
                assertArrayEquals(mode.toString(), DATA, read(name));
            }
        }
    }

    @Test
    public void errorStatusEndsInFailureAfterTaskRetries() throws Exception {
        Recorder recorder = new Recorder();
        DownloadTask task = start(url("/missing"), "m.bin", FileExistMode.REUSE, recorder, true);
        await(() -> recorder.done);
        assertTrue(recorder.failed);
        assertEquals(404, task.getErrorCode());
        // A 404 is retried by the task three times before onDownloadTaskFailed.
        assertEquals(3, task.getCurrentRetryCount());
    }

    @Test
    public void redirectLoopFailsWithoutTaskRetries() throws Exception {
        Recorder recorder = new Recorder();
        DownloadTask task = start(url("/loop"), "l.bin", FileExistMode.REUSE, recorder, true);
        await(() -> recorder.done);
        assertTrue(recorder.failed);
        assertEquals(602, task.getErrorCode());
        // The redirect loop ends with error code 602 and no task retries, unlike the 404 case.
        assertEquals(0, task.getCurrentRetryCount());
    }

    @Test
    public void credentialsInTheUrlBecomeABasicAuthHeader() throws Exception {
        Recorder recorder = new Recorder();
        // The credentials sit in the URL's user-info part; the server serves /auth only if they
        // arrive as an Authorization header.
        start(url("/auth").replace("http://", "http://user:pass@"), "u.bin", FileExistMode.REUSE, recorder, true);
        await(() -> recorder.done);
        assertTrue(recorder.success);
        assertArrayEquals(DATA, read("u.bin"));
    }

    @Test
    public void aRetriedWorkerOpensItsFileAgainAndTakesARedirectOnce() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        // The worker's target file is the temporary folder itself, so opening it fails: start()
        // returns false and retry() reports onFileIoError again, because each attempt opens the
        // file anew.
        DownloadWorker unopened = worker("/missing", folder.getRoot(), calls);
        assertFalse(unopened.start());
        unopened.retry();
        assertEquals(List.of("onFileIoError", "onFileIoError"), calls);

        DownloadWorker moved = worker("/moved", folder.newFile(), calls);
        moved.start();
        moved.retry();
        moved.retry();
        // The unopened worker made no request, since paths begins with /moved. start() follows
        // /moved to /missing; the first retry goes straight to /missing; the second goes back to
        // /moved and then /missing. So the redirect target is reused for one retry only.
        assertEquals(List.of("/moved", "/missing", "/missing", "/moved", "/missing"), paths);
    }

    @Test
    public void speedIsTheBetterOfTheLastThreeAndSevenSeconds() {
        SpeedMeterImpl meter = new SpeedMeterImpl();
        meter.setSpeedListener(() -> { });
        meter.onBytesReceived(0);
        // Calls one second apart pass 1000, 2000, 3000 and 4000; the expected 3000 equals the last
        // three amounts, 9000, spread over three seconds.
        for (int kb = 1; kb <= 4; kb++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            meter.onBytesReceived(kb * 1000);
        }
        assertEquals(3000, meter.getSpeed());
    }

    @Test
    public void anHttpsHostHeaderCarriesTheDefaultPort() throws Exception {
        // With true passed and no port in the URL, the header still names port 443.
        assertEquals("example.com:443", HttpUtils.buildHostHeader(new URL("https://example.com/a"), true));
    }

    @Test
    public void theFileIoThreadOutlivesATaskThatThrows() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // The first task throws, yet the second still runs within 5 s, so one failing task does
        // not stop the IoThread.
        IoThread.getInstance().submit(() -> { throw new IllegalStateException("progress callback"); });
        IoThread.getInstance().submit(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
