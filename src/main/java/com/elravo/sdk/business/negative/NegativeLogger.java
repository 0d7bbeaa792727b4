/*
 * Static helpers for the negative-feedback code: debug lines to the run log under one tag, and
 * JSON objects read from and written to a named file in a directory.
 */
package com.elravo.sdk.business.negative;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.util.FileUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The negative-feedback part's log and its JSON files.
 */
public class NegativeLogger {

    private static final String TAG = "Noah-Negative";

    public static void log(String msg) {
        RunLog.d(TAG, msg);
    }

    /**
     * The caller's tag goes into the message, since the log tag is always the same.
     */
    public static void log(String tag, String msg) {
        RunLog.d(TAG, tag + ": " + msg);
    }

    public static JSONArray toJsonArray(List<Integer> ids) {
        return new JSONArray(ids);
    }

    /**
     * Null when the file is missing or holds no JSON object.
     */
    public static JSONObject readJsonFile(String fileName, String dir) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        // A parse failure or runtime error also gives null, as a missing file does.
        try {
            return new JSONObject(FileUtil.readString(file));
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    public static void writeJsonFile(JSONObject json, String fileName, String dir) {
        // Makes the directory first, in case it does not yet exist.
        new File(dir).mkdirs();
        FileUtil.writeString(new File(dir, fileName), json.toString(), false);
    }
}
