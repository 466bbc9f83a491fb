/*
 * Tests the settings screen opened as from the launcher through AppHost.openSettings, which also
 * starts and binds RfidService and keeps it in AppHost.service. Changes and clicks call each
 * preference's listener directly, so a false return means the value is refused and not saved.
 * Checks cover the toolbar, summaries taken from the reader, input checks, anysend.xml export and
 * import, the overlay permission, the accessibility service list and restarting the service on
 * leaving.
 */
package com.dortarix.anysend.activities;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavel.api.cls.Reader;
import com.dortarix.anysend.R;
import com.dortarix.anysend.services.RfidService;
import com.dortarix.configreceiver.ConfigReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Calls the change listener as the framework would before storing a value; p must have a
     * listener set, or the call fails.
     */
    private static boolean change(Preference p, Object value) {
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    /**
     * Runs the click handler directly; each preference clicked here must have one.
     */
    private static void click(Preference p) {
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void showsBothPreferenceFilesUnderTheToolbar() {
        SettingsActivity activity = openSettings().get();
        // The list sits three levels below the root whose first child is the toolbar; any change
        // in that nesting breaks this walk.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.list).getParent().getParent().getParent();
        Toolbar bar = (Toolbar) root.getChildAt(0);
        assertEquals("AnySend Settings", bar.getTitle());
        PreferenceScreen module = (PreferenceScreen) activity.findPreference("rfid_module");
        assertNotNull(module.findPreference("rfid_uhf_multitag"));
        assertEquals("Keyboard (key events)", activity.findPreference("rfid_method").getSummary());
        assertEquals("Scan while the key is held", activity.findPreference("rfid_trigger_mode").getSummary());
        assertEquals("v1.6.12-UHF-C0", activity.findPreference("version").getSummary());
        // The toolbar's first child is taken as its navigation button, and clicking it must finish
        // the activity.
        bar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readerSettingsAreExchangedWithTheModule() throws Exception {
        SettingsActivity activity = openSettings().get();
        // These summaries are read from the connected reader: the power, then the module's version
        // and id strings.
        assertEquals("Read/Write power: 2700", activity.findPreference("rfid_uhf_ant_power").getSummary());
        assertEquals("MODULE_UHF_STANDIN", activity.findPreference("rfid_version").getSummary());
        assertEquals("4E2F41", activity.findPreference("rfid_uid").getSummary());

        assertTrue(change(activity.findPreference("rfid_uhf_ant_power"), "3000"));
        // A one-element array lets the lambda keep the reply, since captured locals must be
        // effectively final.
        final String[] reply = new String[1];
        service.getReader().addSerialDataReceiver((bytes, length) -> reply[0] = new String(bytes));
        // Sending 0x51 makes the reader answer with its power pair; the reply arrives before
        // writeRaw returns, as the assertion follows at once, and shows the 3000 written by the
        // change above.
        service.getReader().writeRaw(new byte[]{0x51});
        assertEquals("3000/3000", reply[0]);
    }

    @Test
    public void beepVolumeOutsideZeroToHundredIsRefused() {
        // Only whole numbers from 0 to 100 are taken: 150, -1, an empty string and a word are
        // refused, 150 with a toast, while 40 is kept and shown as the summary.
        Preference volume = openSettings().get().findPreference("tag_found_beep_volume");
        assertFalse(change(volume, "150"));
        assertEquals("Value must be between 0 and 100", ShadowToast.getTextOfLatestToast());
        assertFalse(change(volume, "-1"));
        assertFalse(change(volume, ""));
        assertFalse(change(volume, "loud"));
        assertTrue(change(volume, "40"));
        assertEquals("40", volume.getSummary());
    }

    @Test
    public void exportWritesTheConfigThatImportReadsBack() throws Exception {
        SettingsActivity activity = openSettings().get();
        // The prefix holds XML special characters, so the round trip shows that export escapes
        // them and import restores them.
        prefs().edit().putString("data_prefix", "<a&b>").putString("tag_found_beep_volume", "55").commit();
        click(activity.findPreference("settings_export"));
        File file = new File(activity.getExternalFilesDir(null), "anysend.xml");
        assertEquals("Exported to " + file.getPath(), ShadowToast.getTextOfLatestToast());
        String xml = new String(Files.readAllBytes(file.toPath()));
        // Each entry is an element named by its key, with a type attribute.
        assertTrue(xml, xml.contains("<rfid_enabled type=\"boolean\">true</rfid_enabled>"));
        assertTrue(xml, xml.contains("<rfid_uhf_ant_power type=\"string\">2700</rfid_uhf_ant_power>"));

        // Each value is changed or removed first, so import has to bring every one back.
        prefs().edit().putString("data_prefix", "").putBoolean("rfid_enabled", false)
                .remove("tag_found_beep_volume").commit();
        ConfigReceiver.importSettings(activity, file);
        assertEquals("<a&b>", prefs().getString("data_prefix", null));
        assertEquals("55", prefs().getString("tag_found_beep_volume", null));
        assertTrue(prefs().getBoolean("rfid_enabled", false));

        File narrowed = new File(activity.getExternalFilesDir(null), "narrowed.xml");
        // The last argument names keys to leave out: data_prefix is absent from the result, while
        // keys not named, such as rfid_enabled, remain.
        ConfigReceiver.exportSettings(narrowed, prefs(), activity.getPreferenceScreen(), new String[]{"rfid_method", "data_prefix"});
        xml = new String(Files.readAllBytes(narrowed.toPath()));
        assertFalse(xml, xml.contains("data_prefix"));
        assertTrue(xml, xml.contains("rfid_enabled"));
    }

    @Test
    public void drawOverlayAsksForThePermissionOrSaysItIsGranted() {
        SettingsActivity activity = openSettings().get();
        click(activity.findPreference("draw_overlay"));
        // Without the permission a click opens the system overlay permission screen for a result,
        // and a cancelled result brings the failure toast.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        activity.onActivityResult(SettingsActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.grant_permission_failed), ShadowToast.getTextOfLatestToast());

        // Once overlays may be drawn, a click only shows a toast and starts nothing.
        ShadowSettings.setCanDrawOverlays(true);
        click(activity.findPreference("draw_overlay"));
        assertEquals(activity.getString(R.string.draw_overlay_already_set), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void triggerCheckboxAddsAndRemovesTheKeyService() {
        SettingsActivity activity = openSettings().get();
        String key = "enabled_accessibility_services";
        // An unrelated entry comes first, so the test shows ours is appended after a colon and
        // removed without touching it; enabling twice must add it only once.
        Settings.Secure.putString(activity.getContentResolver(), key, "other/.A");
        Preference trigger = activity.findPreference("rfid_trigger");
        assertTrue(change(trigger, true));
        assertTrue(change(trigger, true));
        String ours = "com.dortarix.anysend.uhf.c0/com.dortarix.anysend.services.KeyEventAccessibilityService";
        assertEquals("other/.A:" + ours, Settings.Secure.getString(activity.getContentResolver(), key));
        assertTrue(change(trigger, false));
        assertEquals("other/.A", Settings.Secure.getString(activity.getContentResolver(), key));
    }

    @Test
    public void brandingShowsImageTextAndTag() {
        SettingsActivity activity = openSettings().get();
        // getView builds the row straight away with the list view as parent, so its views can be
        // checked without scrolling the list to it.
        View view = activity.findPreference("branding_info").getView(null, activity.getListView());
        assertEquals(View.VISIBLE, view.findViewById(R.id.imageView).getVisibility());
        assertEquals("AnySend UHF", ((TextView) view.findViewById(R.id.textBody)).getText().toString());
        assertEquals("RFID and barcode to any app", ((TextView) view.findViewById(R.id.textSub)).getText().toString());
    }

    @Test
    public void powerChangeWithADeadReaderIsOnlyStored() {
        // With the reader failing to start, a power change is still accepted, so the value is
        // saved though it reaches no module.
        Reader.failNextInit();
        SettingsActivity activity = openSettings().get();
        assertFalse(service.getReader().isAlive());
        assertTrue(change(activity.findPreference("rfid_uhf_ant_power"), "3000"));
    }

    @Test
    public void leavingRestartsTheService() {
        ActivityController<SettingsActivity> controller = openSettings();
        // Tearing down the settings must both stop RfidService and start it again.
        controller.pause().stop().destroy();
        Intent stopped = shadowOf(app()).getNextStoppedService();
        assertEquals(RfidService.class.getName(), stopped.getComponent().getClassName());
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(RfidService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void opensChangesAndClosesWithRfidOff() {
        // With RFID off the service opens no reader, so the power summary is not filled from a
        // module, though the list still holds the stored 2000; changes are still accepted, and
        // ticking rfid_enabled must be saved by the time the screen closes.
        prefs().edit().putBoolean("rfid_enabled", false).putString("rfid_uhf_ant_power", "2000").commit();
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity activity = controller.get();
        assertNull(service.getReader());
        assertNotEquals("Read/Write power: 2000", activity.findPreference("rfid_uhf_ant_power").getSummary());
        assertEquals("2000", ((android.preference.ListPreference) activity.findPreference("rfid_uhf_ant_power")).getValue());
        assertTrue(change(activity.findPreference("rfid_uhf_ant_power"), "3000"));
        ((CheckBoxPreference) activity.findPreference("rfid_enabled")).setChecked(true);
        controller.pause().stop().destroy();
        assertTrue(prefs().getBoolean("rfid_enabled", false));
    }
}
