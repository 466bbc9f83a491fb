package com.dortarix.anysend.activities;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;

import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsBothPreferenceFilesUnderTheToolbar() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity activity = controller.get();
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) root.getChildAt(0);
        assertEquals("AnySend Settings", bar.getTitle());
        PreferenceScreen module = (PreferenceScreen) activity.findPreference("rfid_module");
        assertNotNull(module.findPreference("rfid_uhf_ant_power"));
        assertEquals("Keyboard (key events)", activity.findPreference("rfid_method").getSummary());
        assertEquals("v1.6.12-UHF-C0", activity.findPreference("version").getSummary());
        assertEquals("Read/Write power: 2700", activity.findPreference("rfid_uhf_ant_power").getSummary());
        assertEquals("MODULE_UHF_STANDIN", activity.findPreference("rfid_version").getSummary());
        bar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
