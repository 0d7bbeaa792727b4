package com.ta.u1e47;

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
        u1e47_2 holder = u1e47_2.ṇ();
        assertEquals("first", holder.ṇ);
        assertEquals("second", holder.ᰝ);
        assertSame(context, holder.ℎ);
        assertTrue(holder.ʁ && holder.ῼ);
        assertEquals("", UTDevice.a("x", "y", context));
    }
}
