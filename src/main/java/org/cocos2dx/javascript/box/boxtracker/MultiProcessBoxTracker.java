package org.cocos2dx.javascript.box.boxtracker;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's event tracker, usable from any of its processes: each event is appended as one line,
 * "name<TAB>{params as JSON}", to the file box_tracker_events in the app's files dir, which every
 * process of the app shares.
 */
public class MultiProcessBoxTracker {
    private static final String FILE = "box_tracker_events";

    /**
     * The lock covers one process; other processes append through their own streams.
     */
    public static synchronized void onEvent(String eventName, Map<String, String> params) {
        // Example: event "open" with k=v writes "open\t{"k":"v"}\n"; null params write {}.
        String line = eventName + "\t" + (params == null ? "{}" : new JSONObject(params)) + "\n";
        try {
            // the application of the calling process
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            // true opens the file for append; try-with-resources closes the stream on every path.
            try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE), true)) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.w("MultiProcessBoxTracker", "event not recorded: " + eventName, e);
        }
    }
}
