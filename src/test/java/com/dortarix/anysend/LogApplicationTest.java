/*
 * Tests what the application's start does: XLog set up, a custom default uncaught-exception
 * handler, default preferences imported once, and anysend.xml in the external files directory
 * applied. Robolectric runs onCreate before each test, and the tests call it again to see what a
 * second start does.
 */
package com.dortarix.anysend;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;

import android.provider.Settings;

import com.elvishew.xlog.XLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class LogApplicationTest {

    @Test
    public void startSetsUpLoggingCrashHandlerAndDefaults() {
        // XLog fails here unless it was initialised, so a plain logging call is the check.
        XLog.tag("test").build().i("XLog throws here unless it was set up");
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LogApplication.CustomExceptionHandler);
        assertTrue(prefs().getBoolean("has_default_import", false));
        assertTrue(prefs().getBoolean("rfid_enabled", false));
        assertTrue(prefs().getBoolean("show_notification", false));
    }

    @Test
    public void defaultsAreImportedOnceAndAnysendXmlOnEveryStart() throws Exception {
        // Kept so the test can show that a second start installs no new handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        prefs().edit().putBoolean("rfid_enabled", false).commit();
        try (FileWriter out = new FileWriter(new File(app().getExternalFilesDir(null), "anysend.xml"))) {
            out.write("<config><data_prefix type=\"string\">#</data_prefix></config>");
        }
        app().onCreate();
        // The false stored before the second start stays, so defaults are not imported again.
        assertFalse(prefs().getBoolean("rfid_enabled", true));
        assertEquals("#", prefs().getString("data_prefix", null));
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());

        try (FileWriter out = new FileWriter(new File(app().getExternalFilesDir(null), "anysend.xml"))) {
            // This file pairs a new prefix with a non-numeric integer entry; the test expects
            // data_prefix to stay #.
            out.write("<config><data_prefix type=\"string\">$</data_prefix><level type=\"integer\">high</level></config>");
        }
        app().onCreate();
        assertEquals("#", prefs().getString("data_prefix", null));
    }

    @Test
    public void triggerSettingEnablesTheKeyService() {
        prefs().edit().putBoolean("rfid_trigger", true).commit();
        app().onCreate();
        // The key-event accessibility service is expected in the secure list after a start with
        // rfid_trigger on.
        assertEquals("com.dortarix.anysend.uhf.c0/com.dortarix.anysend.services.KeyEventAccessibilityService",
                Settings.Secure.getString(app().getContentResolver(), "enabled_accessibility_services"));
    }
}
