/*
 * Hands out one cached VersionedPreferences per name, stored in a .sp file beside the platform's
 * XML preferences file. Before returning a store, getSharedPreferences copies the platform store's
 * entries into it once per name and records that in a separate marker store. Every caller for a
 * name shares the instance kept in the static map.
 */
package com.alibaba.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class SharedPrefsManager {

    /**
     * One entry per name, including the marker store; entries are read back with a cast.
     */
    private static final HashMap<String, Object> cache = new HashMap<String, Object>();

    private static final String MARK_NAME = "sp_replace_flag";

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        // Migration runs first so the returned store already holds the copied entries.
        migrateLegacyData(context, name);
        return getOrCreatePrefs(context, name);
    }

    private static SharedPreferences getOrCreatePrefs(Context context, String prefsName) {
        synchronized (cache) {
            // The check and the insert share one lock, so racing first calls create only one
            // instance.
            if (!cache.containsKey(prefsName)) {
                SharedPreferences prefs = new VersionedPreferences(getSpFile(context, prefsName));
                cache.put(prefsName, prefs);
            }
            return (SharedPreferences) cache.get(prefsName);
        }
    }

    public static File getSpFile(Context context, String prefsName) {
        File origin = findSharedPrefsFile(context, prefsName);
        String spPath = origin.getAbsolutePath();
        // Cuts a four-character extension, e.g. app.xml becomes app.sp in the same directory.
        spPath = spPath.substring(0, spPath.length() - 4);
        spPath += ".sp";
        return new File(spPath);
    }

    public static File findSharedPrefsFile(Context context, String prefsName) {
        // Context.getSharedPrefsFile is hidden, so it is called through reflection
        File file = (File) invokeMethod(context, "getSharedPrefsFile",
                new Class[] { String.class }, new Object[] { prefsName });
        // Where the platform refuses the hidden call, the public method (API 24) names the same file
        return file != null ? file : context.getSharedPreferencesPath(prefsName);
    }

    private synchronized static void migrateLegacyData(Context context, String prefsName) {
        if (null == context) {
            return;
        }
        // The name's key being present, whatever its value, is enough to skip migration.
        SharedPreferences markPrefs = getOrCreatePrefs(context, MARK_NAME);
        if (markPrefs.contains(prefsName)) {
            return;
        }

        SharedPreferences prefs = getOrCreatePrefs(context, prefsName);
        SharedPreferences.Editor editor = prefs.edit();
        VersionedPreferences vp = (VersionedPreferences) prefs;

        // Only a store at version 1 or lower copies from the platform store; newer stores are just
        // marked.
        if (vp.getVersion() <= 1) {
            SharedPreferences oldPrefs = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
            Map<String, ?> oldMap = oldPrefs.getAll();
            if (oldMap.size() > 0) {
                for (Map.Entry<String, ?> it : oldMap.entrySet()) {
                    String key = it.getKey();
                    Object value = it.getValue();
                    // Blank or null keys and null values are skipped; string sets and other types
                    // match no branch and are dropped.
                    if (null != key && key.trim().length() > 0 && null != value) {
                        if (value instanceof String) {
                            editor.putString(key, (String) value);
                        } else if (value instanceof Long) {
                            editor.putLong(key, (Long) value);
                        } else if (value instanceof Integer) {
                            editor.putInt(key, (Integer) value);
                        } else if (value instanceof Float) {
                            editor.putFloat(key, (Float) value);
                        } else if (value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) value);
                        }
                    }
                }
                // An empty platform store leaves the editor unapplied.
                editor.apply();
            }
        }

        // Marked even when nothing was copied, so later calls for this name skip the work.
        markPrefs.edit().putBoolean(prefsName, true).apply();
    }

    /**
     * Finds a public method on the runtime class by name and argument types; any failure is
     * printed and returns null.
     */
    private static Object invokeMethod(Object obj, String methodName, Class[] argsType, Object[] args) {
        Object object = null;
        try {
            Method method = obj.getClass().getMethod(methodName, argsType);
            method.setAccessible(true);
            object = method.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
