/*
 * Serves 1 MiB of seeded random bytes slowly from a local server and starts a download of it
 * through DownloadHelper. It then polls: idle the main looper for 250 ms, inflate the task's
 * current notification, and print its text whenever it changes, until the task succeeds, fails or
 * 30 s pass. Afterwards it prints the state and saved file size, clicks a freshly inflated
 * notification view and prints the intent that started. The shown and describe helpers do the
 * notification lookup and the text extraction.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.replace.SdkDownloadTask;
import com.elravo.replace.SdkDownloadTaskState;
import com.elravo.sdk.download.DownloadHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Random;

/**
 * Starts an app download from a local HTTP server as a landing page does, prints each state the
 * download notification shows, then clicks the finished notification and prints the install intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadExample {

    @Test
    public void downloadAnApp() throws Exception {
        // 1 << 20 is 1,048,576 bytes, and seed 1 gives the same content on every run.
        byte[] data = new byte[1 << 20];
        new Random(1).nextBytes(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", ex -> {
            ex.sendResponseHeaders(200, data.length);
            try (OutputStream out = ex.getResponseBody()) {
                // Sixteen 65536-byte chunks with a 150 ms pause after each take about 2.4 s, long
                // enough for several progress states to show. An interrupt ends the response
                // early.
                for (int p = 0; p < data.length; p += 65536) {
                    out.write(data, p, 65536);
                    out.flush();
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        SdkDownloadTask task = DownloadHelper.startDownload(app,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk", "ExampleBrowser/1.0", null, null, null);
        // The engine calls back on the main looper; run it until the task ends (at most 30 s).
        String last = null;
        long end = System.currentTimeMillis() + 30000;
        // Ends on success, on failure, or after 30 s of wall-clock time.
        while (task.getSdkDownloadState() != SdkDownloadTaskState.SDK_DOWNLOAD_SUCCESS
                && task.getSdkDownloadState() != SdkDownloadTaskState.SDK_DOWNLOAD_FAILED
                && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 250 ms and runs the callbacks due in that span; the
            // sleep below gives the download threads real time between polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            View shown = shown(app, task);
            String line = shown == null ? null : describe(app, shown);
            // Prints only when the text differs from the last printed line, so repeated polls of
            // the same state add nothing; a missing notification gives null and is skipped.
            if (line != null && !line.equals(last)) {
                System.out.println("notification: " + line);
                last = line;
            }
            Thread.sleep(20);
        }
        server.stop(0);

        // The file is expected as game.apk inside the task's directory. File.length() returns 0 if
        // it is not there, so the printout also shows a missing file.
        File saved = new File(task.getUCTaskInfoDirc(), "game.apk");
        System.out.println("state: " + task.getSdkDownloadState());
        System.out.println("saved: " + saved.getPath() + " (" + saved.length() + " of " + data.length + " bytes)");
        // Clicks a fresh inflation of the notification's content view; the idle then lets any
        // posted work run before the started intent is read.
        shown(app, task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("install intent: " + install.getAction() + " " + install.getData() + " " + install.getType());
    }

    /**
     * The notification is looked up with the task id as the notification id. Its RemoteViews
     * content is inflated into a new view, or null is returned when nothing is posted under that
     * id.
     */
    private static View shown(Context context, SdkDownloadTask task) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(task.getTaskId());
        return n == null ? null : n.contentView.apply(context, new FrameLayout(context));
    }

    /**
     * Joins the visible, non-empty texts of the four named views with " | " in a fixed order. An
     * empty string means none of them showed any text.
     */
    private static String describe(Context context, View view) {
        StringBuilder sb = new StringBuilder();
        for (String id : new String[] {"download_service_title", "download_service_info", "download_service_speed", "download_control_btn"}) {
            TextView text = view.findViewById(context.getResources().getIdentifier(id, "id", context.getPackageName()));
            if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                sb.append(sb.length() > 0 ? " | " : "").append(text.getText());
            }
        }
        return sb.toString();
    }
}
