/*
 * Checks that UTDevice.getUtdid returns one id across calls and picks up a value written under
 * "utdid" in the "utdid" shared preferences. It also checks that values passed to UTDevice's other
 * static calls show up in the fields of the DeviceSettings singleton.
 */
package com.ta.utdid2.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ut.device.UTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UTDeviceTest {

    @Test
    public void utdidIsMadeOnceAndReadBackFromStorage() {
        Context context = RuntimeEnvironment.getApplication();
        String id = UTDevice.getUtdid(context);
        assertNotNull(id);
        assertEquals(id, UTDevice.getUtdid(context));
        assertEquals(id, UTDevice.a(context));
        // a new process reads the id from the same storage
        context.getSharedPreferences("utdid", Context.MODE_PRIVATE).edit().putString("utdid", "stored").commit();
        // The written value is returned even though the id had already been read twice, so
        // getUtdid does not answer only from memory.
        assertEquals("stored", UTDevice.getUtdid(context));
    }

    @Test
    public void settersReachTheirHolder() {
        Context context = RuntimeEnvironment.getApplication();
        UTDevice.a("first");
        UTDevice.b("second");
        UTDevice.a(true);
        UTDevice.a(context, true);
        UTDevice.a(42L);
        DeviceSettings holder = DeviceSettings.getInstance();
        assertEquals("first", holder.firstValue);
        assertEquals("second", holder.secondValue);
        assertSame(context, holder.appContext);
        // The two boolean calls must leave both flags set on the holder.
        assertTrue(holder.contextEnabled && holder.enabled);
        // With these arguments, the three-argument call is expected to return an empty string.
        assertEquals("", UTDevice.a("x", "y", context));
    }
}
