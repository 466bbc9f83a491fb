/*
 * Sends the boot-completed broadcast twice and checks that RfidService is started only once
 * auto_start is true.
 */
package com.dortarix.anysend.receivers;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortarix.anysend.services.RfidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootStartsTheServiceOnlyWithAutoStart() {
        // auto_start is still unset here, so nothing may be started.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        prefs().edit().putBoolean("auto_start", true).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RfidService.class.getName(), started.getComponent().getClassName());
        // With true as the default, an absent device extra would fail this check too, so the
        // intent must carry false.
        assertFalse(started.getBooleanExtra("device", true));
    }
}
