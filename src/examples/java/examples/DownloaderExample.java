package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.uc.browser.download.downloader.DownloadEngine;
import com.uc.browser.download.downloader.DownloadRequest;
import com.uc.browser.download.downloader.impl.DownloadState;
import com.uc.browser.download.downloader.impl.DownloadTask;
import com.uc.browser.download.downloader.impl.DownloadWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Random;

/** Downloads a file from a local HTTP server with the download engine and prints the result. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderExample {

    @Test
    public void downloadAFile() throws Exception {
        byte[] data = new byte[1 << 20];
        new Random(1).nextBytes(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", ex -> {
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();

        DownloadEngine.init(RuntimeEnvironment.getApplication());
        DownloadRequest request = new DownloadRequest(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin", null, "example");
        request.directory = Files.createTempDirectory("downloads").toString();
        request.fileName = "file.bin";
        DownloadTask task = new DownloadTask(request, new DownloadTask.TaskListener() {
            @Override public void onDownloadTaskResponse(DownloadTask t, boolean c, int status, HashMap<String, String> h) {
                System.out.println("response: HTTP " + status);
            }
            @Override public void onDownloadTaskSpeedChanged(DownloadTask t, int speed) { }
            @Override public void onDownloadTaskStarted(DownloadTask t) { }
            @Override public void onDownloadTaskRedirect(DownloadTask t, String url) { }
            @Override public void onTargetFileExist(DownloadRequest r) { }
            @Override public void onDownloadTaskFailed(DownloadTask t) { }
            @Override public void onDownloadTaskPause(DownloadTask t) { }
            @Override public void onDownloadTaskSuccess(DownloadTask t) { }
            @Override public void onDownloadTaskRetry(DownloadTask t, int count) { }
            @Override public void onDownloadTaskResume(DownloadTask t) { }
            @Override public void onDownloadTaskUpdateSegmentType(DownloadTask t, int type) { }
            @Override public boolean onInterceptDownloadWorkerRetry(DownloadTask t, DownloadWorker w, int code) { return false; }
        });
        task.start();
        // The engine calls back on the main looper; run it until the task ends (at most 20 s).
        long end = System.currentTimeMillis() + 20000;
        while ((task.getState() != DownloadState.SUCCESS && task.getState() != DownloadState.FAILED)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        server.stop(0);

        File saved = new File(request.directory, request.fileName);
        System.out.println("saved: " + saved.getPath());
        System.out.println("size: " + saved.length() + " bytes (server sent " + data.length + ")");
        System.out.println("state: " + task.getState() + ", error code: " + task.getErrorCode());
    }
}
