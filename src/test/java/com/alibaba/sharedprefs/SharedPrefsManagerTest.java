/*
 * Robolectric tests of SharedPrefsManager. They cover one store per name, kept in a name.sp file
 * that VersionedPreferences can read back, and a one-time copy of values from the platform's
 * preferences of the same name. They also check that the file is still found when the context
 * refuses getSharedPrefsFile.
 */
package com.alibaba.sharedprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsManagerTest {

    @Test
    public void oneStorePerNameWhoseValuesSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SharedPrefsManager.getSharedPreferences(context, "store_a");
        // The same name returns the same instance, so the listener registered below sees changes
        // made through it.
        assertSame(prefs, SharedPrefsManager.getSharedPreferences(context, "store_a"));
        List<String> changed = new ArrayList<>();
        prefs.registerOnSharedPreferenceChangeListener((p, key) -> changed.add(key));
        prefs.edit().putString("s", "text").putLong("l", 5L).putInt("i", 3).putFloat("f", 1.5f)
                .putBoolean("b", true).putStringSet("set", Collections.singleton("x")).apply();
        // The test expects both the applied and the committed edit to be written by the time the
        // file is read again, and expects the listener to have seen a key from each edit.
        prefs.edit().remove("i").commit();
        assertTrue(changed.contains("s") && changed.contains("i"));

        File spFile = SharedPrefsManager.getSpFile(context, "store_a");
        assertTrue(spFile.getName().equals("store_a.sp") && spFile.exists());
        // A fresh VersionedPreferences over the same file must return each type written, must not
        // hold the removed key, and must report a version above 1 after two edits.
        VersionedPreferences reread = new VersionedPreferences(spFile);
        assertEquals("text", reread.getString("s", null));
        assertEquals(5L, reread.getLong("l", 0L));
        assertFalse(reread.contains("i"));
        assertEquals(1.5f, reread.getFloat("f", 0f), 0f);
        assertTrue(reread.getBoolean("b", false));
        assertEquals(Collections.singleton("x"), reread.getStringSet("set", null));
        assertTrue(reread.getVersion() > 1);

        // Clearing and committing through the reader must leave the file empty for the next
        // reader.
        reread.edit().clear().commit();
        assertTrue(new VersionedPreferences(spFile).getAll().isEmpty());
    }

    @Test
    public void legacyValuesAreCopiedOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Legacy values are written through the platform's own store of the same name, before the
        // manager first opens it.
        context.getSharedPreferences("store_b", Context.MODE_PRIVATE).edit()
                .putString("name", "old").putInt("count", 2).putString(" ", "blank key").commit();
        SharedPreferences prefs = SharedPrefsManager.getSharedPreferences(context, "store_b");
        assertEquals("old", prefs.getString("name", null));
        assertEquals(2, prefs.getInt("count", 0));
        // The blank key is the one value the test expects not to be copied.
        assertFalse(prefs.contains(" "));
        // The copy is recorded as a true flag, under the store's name, in the store
        // sp_replace_flag.
        assertTrue(SharedPrefsManager.getSharedPreferences(context, "sp_replace_flag").getBoolean("store_b", false));

        // Once that flag is set, later changes to the legacy store must not be copied again, so
        // the old value stays.
        context.getSharedPreferences("store_b", Context.MODE_PRIVATE).edit().putString("name", "newer legacy").commit();
        assertEquals("old", SharedPrefsManager.getSharedPreferences(context, "store_b").getString("name", null));
    }

    @Test
    public void aRefusedHiddenLookupStillFindsTheStore() {
        // This context throws from getSharedPrefsFile; the manager must still place the file
        // beside the platform's preferences path for that name.
        Context restricted = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getSharedPrefsFile(String name) {
                throw new UnsupportedOperationException("hidden API");
            }
        };
        SharedPreferences prefs = SharedPrefsManager.getSharedPreferences(restricted, "store_c");
        prefs.edit().putString("k", "v").commit();
        File spFile = SharedPrefsManager.getSpFile(restricted, "store_c");
        assertEquals(new File(restricted.getSharedPreferencesPath("store_c").getParent(), "store_c.sp"), spFile);
        assertEquals("v", new VersionedPreferences(spFile).getString("k", null));
    }
}
