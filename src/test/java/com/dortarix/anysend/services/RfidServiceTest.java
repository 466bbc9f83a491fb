/*
 * Drives RfidService through start commands, broadcasts, key events and reader callbacks under
 * Robolectric, and checks what reaches the outside: RESULT broadcasts, pasted text, the clipboard,
 * notifications, toasts and the LED colour. Tags are put in the reader's field with Reader.putTag,
 * and failures are set up with failNextInit and raiseReadError. Most tests set preferences before
 * the service starts; several call onFoundTag or tagRead directly, so the text handling runs
 * without the reader's thread.
 */
package com.dortarix.anysend.services;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;

import com.daltavel.api.cls.Reader;
import com.daltavel.api.cls.TAGINFO;
import com.dortarix.anysend.activities.SettingsActivity;
import com.dortarix.anysend.reader.RfidReaderImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RfidServiceTest {

    /**
     * One-byte EPCs whose hex text is simply AA, BB and CC, which keeps the expected strings
     * short.
     */
    private static final byte[] AA = {(byte) 0xAA}, BB = {(byte) 0xBB}, CC = {(byte) 0xCC};

    @After
    public void clearField() {
        // Reader's field is reached through static calls, so it outlives a test; it is emptied
        // after each one so no tags reach the next.
        Reader.clearField();
    }

    /**
     * Builds one round with the given EPCs; RSSI drops by one per position (-40, -41, -42 and so
     * on), so earlier tags rank stronger unless a test sets it.
     */
    private static TAGINFO[] tags(byte[]... epcs) {
        TAGINFO[] tags = new TAGINFO[epcs.length];
        for (int i = 0; i < epcs.length; i++) {
            tags[i] = new TAGINFO();
            tags[i].EpcId = epcs[i];
            tags[i].RSSI = -40 - i;
        }
        return tags;
    }

    /** The texts pasted with com.iData.Scancontext, in order. */
    private static List<String> pasted() {
        List<String> texts = new ArrayList<>();
        // Robolectric keeps every broadcast of the test, so texts from earlier steps stay in the
        // result.
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if ("com.iData.Scancontext".equals(intent.getAction())) {
                texts.add(intent.getStringExtra("Scan_context"));
            }
        }
        return texts;
    }

    /**
     * Reads the private currentLedColor field by reflection; renaming that field breaks these
     * checks.
     */
    private static int led(RfidService service) throws Exception {
        Field color = RfidService.class.getDeclaredField("currentLedColor");
        color.setAccessible(true);
        return color.getInt(service);
    }

    /**
     * Robolectric delivers the broadcast through the main looper, so idle runs the receivers
     * before the test goes on.
     */
    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    /**
     * The trigger state travels as a KeyEvent action in the device extra.
     */
    private static Intent button(int action) {
        return new Intent("com.dortarix.anysend.BUTTON_STATE").putExtra("device", action);
    }

    private static RfidService startWithTrigger(String mode, String method) {
        prefs().edit().putBoolean("rfid_trigger", true).putString("rfid_trigger_mode", mode)
                .putString("rfid_method", method).commit();
        // The permission is granted because the paste method needs it, as
        // pasteNeedsInteractAcrossUsers shows.
        shadowOf(app()).grantPermissions("android.permission.INTERACT_ACROSS_USERS");
        return startService(new Intent(app(), RfidService.class));
    }

    @Test
    public void tagInTheFieldIsSentAsBroadcastThenScannedAgainAfterOneSecond() throws Exception {
        prefs().edit().putString("rfid_method", "broadcast").commit();
        Reader.putTag(new byte[]{(byte) 0xE2, 0x00, 0x12, 0x34}, -40);
        RfidService service = startService(new Intent(app(), RfidService.class));
        // After 200 ms on the looper clock the LED is expected red, and green once the tag's
        // result is out; the text is the EPC as upper-case hex.
        advance(200);
        assertEquals(Color.RED, led(service));
        Intent result = awaitBroadcast("com.dortarix.anysend.RESULT");
        assertNotNull(result);
        assertEquals("E2001234", result.getStringExtra("string"));
        assertEquals(2, result.getIntExtra("device", 0));
        assertEquals(Color.GREEN, led(service));

        Reader.clearField();
        // The scan is off straight after the result and stays off through 999 ms; it restarts at
        // exactly 1000 ms on the looper clock.
        assertFalse(service.getReader().isScanning());
        advance(999);
        assertFalse(service.getReader().isScanning());
        advance(1);
        assertTrue(service.getReader().isScanning());
    }

    @Test
    public void dataIsCutWrappedAndTerminated() {
        // Offset 2 and length 4 cut the hex text, so E200123456 gives 0012, wrapped as <0012> with
        // a tab after it. The one-byte 0F is shorter than the offset, yet it is expected whole.
        // With length 0 everything from the offset stays, giving 00123456, and terminator none
        // adds nothing.
        prefs().edit().putString("data_prefix", "<").putString("data_suffix", ">").putString("data_offset", "2")
                .putString("data_length", "4").putString("data_terminator", "tab").commit();
        RfidService service = startWithTrigger("0", "paste");
        service.onFoundTag(0, new byte[]{(byte) 0xE2, 0x00, 0x12, 0x34, 0x56}, null, null);
        service.onFoundTag(0, new byte[]{0x0F}, null, null);
        prefs().edit().putString("data_length", "0").putString("data_terminator", "none").commit();
        service.onFoundTag(0, new byte[]{(byte) 0xE2, 0x00, 0x12, 0x34, 0x56}, null, null);
        assertEquals(List.of("<0012>\t", "<0F>\t", "<00123456>"), pasted());
    }

    @Test
    public void pasteNeedsInteractAcrossUsers() {
        RfidService service = startWithTrigger("0", "paste");
        // Denying the permission after start still blocks pasting, so it is checked for each tag.
        shadowOf(app()).denyPermissions("android.permission.INTERACT_ACROSS_USERS");
        service.onFoundTag(0, AA, null, null);
        assertTrue(pasted().isEmpty());
    }

    @Test
    public void clipboardGetsTheTextWithoutTerminator() {
        RfidService service = startWithTrigger("0", "clipboard");
        // The clipboard gets the bare text, while paste output gets the terminator, which is \n by
        // default.
        service.onFoundTag(0, AA, null, null);
        idle();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AA", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void multiTagReadSendsDistinctTagsStrongestFirstWhenTheTriggerIsReleased() throws Exception {
        prefs().edit().putBoolean("rfid_uhf_multitag", true).commit();
        Reader.putTag(AA, -60);
        Reader.putTag(BB, -40);
        Reader.putTag(AA, -50);
        startWithTrigger("0", "broadcast");
        send(button(KeyEvent.ACTION_DOWN));
        Thread.sleep(1000); // the reader's thread hands on a round every 200 ms
        send(button(KeyEvent.ACTION_UP));
        // AA, put twice at -60 and -50, is sent once; BB at -40 is stronger and comes first,
        // joined by the default comma.
        assertEquals("BB,AA", awaitBroadcast("com.dortarix.anysend.RESULT").getStringExtra("string"));
    }

    @Test
    public void multiTagListIsSortedDedupedAndJoined() {
        prefs().edit().putBoolean("rfid_uhf_multitag", true).putString("rfid_uhf_tag_separator", "none").commit();
        RfidService service = startWithTrigger("0", "paste");
        RfidReaderImpl reader = (RfidReaderImpl) service.getReader();
        reader.startScan();
        // The round reads CC at -40, AA at -90, BB at -42 and AA at -10. The expected CCBBAA ranks
        // AA by its first reading, -90, not by its later -10; separator none puts nothing between
        // tags, and the default terminator \n ends the text.
        TAGINFO[] round = tags(CC, AA, BB, AA);
        round[1].RSSI = -90;
        round[3].RSSI = -10;
        reader.tagRead(null, round);
        reader.stopScan();
        assertEquals(List.of("CCBBAA\n"), pasted());
    }

    @Test
    public void partialMultiTagStreamsPrefixBatchesSuffixAndTerminator() {
        // In partial mode each round pastes only tags not yet sent: the second round adds BB and
        // CC behind a comma, AA being already known. Prefix, suffix and terminator each come as
        // their own paste, the last two on stop.
        prefs().edit().putBoolean("rfid_uhf_multitag", true).putBoolean("rfid_uhf_multitag_partial", true)
                .putString("data_prefix", "<").putString("data_suffix", ">").commit();
        RfidService service = startWithTrigger("0", "paste");
        RfidReaderImpl reader = (RfidReaderImpl) service.getReader();
        reader.startScan();
        reader.tagRead(null, tags(AA));
        reader.tagRead(null, tags(BB, CC, AA));
        reader.stopScan();
        assertEquals(List.of("<", "AA", ",BB,CC", ">", "\n"), pasted());
    }

    @Test
    public void tagListSurvivesScansUntilReset() {
        // With clearing on start turned off, the second scan still knows AA and pastes nothing;
        // only the RESET_UHF_TAGLIST broadcast empties the list, after which AA is pasted again
        // without restarting the scan.
        prefs().edit().putBoolean("rfid_uhf_multitag", true).putBoolean("rfid_uhf_multitag_partial", true)
                .putBoolean("rfid_uhf_clear_list_on_start", false).putString("data_terminator", "none").commit();
        RfidService service = startWithTrigger("0", "paste");
        RfidReaderImpl reader = (RfidReaderImpl) service.getReader();
        reader.startScan();
        reader.tagRead(null, tags(AA));
        reader.stopScan();
        reader.startScan();
        reader.tagRead(null, tags(AA));
        assertEquals(List.of("AA"), pasted());
        send(new Intent("com.dortarix.anysend.RESET_UHF_TAGLIST"));
        reader.tagRead(null, tags(AA));
        assertEquals(List.of("AA", "AA"), pasted());
    }

    @Test
    public void scanKeyDrivesTheScanHeldOrPerPress() {
        // In mode 0, key code 137 is consumed and drives the scan while it is held; other keys
        // return false and are passed on.
        ServiceController<KeyEventAccessibilityService> keys = Robolectric.buildService(KeyEventAccessibilityService.class).create();
        RfidService service = startWithTrigger("0", "broadcast");
        assertFalse(service.getReader().isScanning());
        assertTrue(keys.get().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 137)));
        idle();
        assertTrue(service.getReader().isScanning());
        keys.get().onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 137));
        idle();
        assertFalse(service.getReader().isScanning());
        assertFalse(keys.get().onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        // In mode 1 a full press leaves the scan running and the next press stops it, so the
        // trigger toggles.
        service.onDestroy();
        service = startWithTrigger("1", "broadcast");
        send(button(KeyEvent.ACTION_DOWN));
        send(button(KeyEvent.ACTION_UP));
        assertTrue(service.getReader().isScanning());
        send(button(KeyEvent.ACTION_DOWN));
        assertFalse(service.getReader().isScanning());
    }

    @Test
    public void setStateAndScreenStartStopAndReconnect() throws Exception {
        // SET_STATE false stops the scan with a white LED, and true restarts it. Screen off closes
        // the reader with dark grey; screen on reopens it, white until a round 200 ms later turns
        // it red.
        RfidService service = startService(new Intent(app(), RfidService.class));
        advance(200);
        send(new Intent("com.dortarix.anysend.SET_STATE").putExtra("device", false));
        assertFalse(service.getReader().isScanning());
        assertEquals(Color.WHITE, led(service));
        send(new Intent("com.dortarix.anysend.SET_STATE").putExtra("device", true));
        assertTrue(service.getReader().isScanning());

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(service.getReader().isAlive());
        assertEquals(Color.DKGRAY, led(service));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(service.getReader().isAlive());
        assertEquals(Color.WHITE, led(service));
        advance(200);
        assertEquals(Color.RED, led(service));

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // When reopening fails, the reader stays down, and a later screen off must still go
        // through.
        Reader.failNextInit();
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(service.getReader().isAlive());
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void readerTimeoutIsNotifiedUntilAReaderComesUp() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A first start whose reader fails shows notification 500 with READER TIMEOUT, while the
        // foreground notification stays up and opens the settings on tap; a later screen-on that
        // brings a reader up removes notification 500.
        Reader.failNextInit();
        RfidService service = startService(new Intent(app(), RfidService.class));
        Notification timeout = shadowOf(manager).getNotification(500);
        assertEquals("READER TIMEOUT", shadowOf(timeout).getContentText());
        assertFalse(service.getReader().isAlive());

        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals("UHF-RFID: ON, Scanner: OFF, tap to open the settings", shadowOf(running).getContentText());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());

        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(manager).getNotification(500));
    }

    @Test
    public void startAgainAfterAFailedReaderKeepsOneSetOfReceivers() {
        // A second start command after the failed one must bring the reader up and leave only one
        // SET_STATE receiver; with two, each broadcast would be handled twice.
        Reader.failNextInit();
        RfidService service = startService(new Intent(app(), RfidService.class));
        service.onStartCommand(new Intent(app(), RfidService.class), 0, 2);
        assertTrue(service.getReader().isAlive());
        assertEquals(1, shadowOf(app()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction("com.dortarix.anysend.SET_STATE")).count());
    }

    @Test
    public void readErrorIsToasted() {
        RfidService service = startService(new Intent(app(), RfidService.class));
        advance(200);
        Reader.raiseReadError(Reader.READER_ERR.MT_IO_ERR);
        idle();
        // The toast puts the error constant's name after a fixed text.
        assertEquals("Reader error: MT_IO_ERR", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopDisconnectsRestoresTheScanKeyAndUnregisters() {
        // With scanner_enabled on, destroying the service must close the reader, make
        // scankeyConfig with value 1 its last such broadcast, and drop every SET_STATE receiver;
        // reduce keeps the last match when there are several.
        prefs().edit().putBoolean("scanner_enabled", true).commit();
        ServiceController<RfidService> controller = Robolectric.buildService(RfidService.class).create().startCommand(0, 1);
        RfidService service = controller.get();
        controller.destroy();
        assertFalse(service.getReader().isAlive());
        Intent scanKey = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.scankeyConfig".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(1, scanKey.getIntExtra("value", -1));
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getIntentFilter().hasAction("com.dortarix.anysend.SET_STATE")));
    }
}
