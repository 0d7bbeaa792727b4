package com.elravo.sdk.business.config.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sharedprefs.SharedPrefsManager;
import com.elravo.sdk.business.engine.AdEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * A key/value store kept in the preferences file named by the store: setValue changes what
 * getValue reads, applyValue stages the value for the file, save writes the staged values.
 */
public class LocalConfigStore {

    private final AdEngine engine;
    private final SharedPreferences preferences;
    private final Map<String, String> values = new HashMap<>();
    private final SharedPreferences.Editor editor;

    /**
     * Every stored entry is loaded as text through String.valueOf when the store is built. The one
     * editor is shared by all later applyValue calls.
     */
    public LocalConfigStore(AdEngine engine, Context context, String storeName) {
        this.engine = engine;
        this.preferences = SharedPrefsManager.getSharedPreferences(context, storeName);
        this.editor = preferences.edit();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized String getValue(String key) {
        return values.get(key);
    }

    public synchronized void setValue(String key, String value) {
        values.put(key, value);
    }

    /**
     * This does not change what getValue returns, and the value reaches the file only when save
     * runs.
     */
    public synchronized void applyValue(String key, String value) {
        editor.putString(key, value);
    }

    /**
     * apply returns before the file is written; the write to disk happens in the background.
     */
    public synchronized void save() {
        editor.apply();
    }
}
