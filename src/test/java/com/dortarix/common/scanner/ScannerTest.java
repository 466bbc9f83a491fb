/*
 * Drives the scanner side of RfidService on three Nautiz models, each delivering a scan its own
 * way: a SCANRESULT broadcast, a ScannerService binder read on a USERMSG broadcast, or a
 * scanner-cap SCAN_RESULT broadcast. Each test expects the scan to come back as one RESULT
 * broadcast carrying an EAN-13. A further test feeds AIM identifiers straight to Scanner.create's
 * callback and checks the symbology number it reports for each. Every test sets the model with
 * ShadowBuild before the service or scanner starts.
 */
package com.dortarix.common.scanner;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortarix.anysend.services.RfidService;

import device.scanner.DecodeResult;
import device.scanner.IScannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    private static final String EAN = "4006381333931";

    /**
     * Runs before each test and turns RFID off, the scanner on, and the broadcast method on.
     * commit() writes synchronously, so the values are stored before startService reads them.
     */
    @Before
    public void scannerOnly() {
        prefs().edit().putBoolean("rfid_enabled", false).putBoolean("scanner_enabled", true)
                .putString("scanner_method", "broadcast").commit();
    }

    /**
     * Shared by the three device tests. Whatever the input path, the RESULT intent must carry
     * device 1, the EAN_13 symbology named EAN-13, and the unchanged 13-digit text.
     */
    private static void assertForwardedAsEan13() throws Exception {
        Intent result = awaitBroadcast("com.dortarix.anysend.RESULT");
        assertEquals(1, result.getIntExtra("device", 0));
        assertEquals(Symbology.EAN_13, result.getIntExtra("type", 0));
        assertEquals("EAN-13", result.getStringExtra("type_name"));
        assertEquals(EAN, result.getStringExtra("string"));
    }

    @Test
    public void nautizX2ScanResultIsForwarded() throws Exception {
        ShadowBuild.setModel("Nautiz X2");
        startService(new Intent(app(), RfidService.class));
        app().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", EAN).putExtra("type", "]E0"));
        assertForwardedAsEan13();
    }

    @Test
    public void nautizX4ScannerServiceResultIsForwarded() throws Exception {
        ShadowBuild.setModel("Nautiz X4");
        // Fake scanner service. Only aDecodeGetResult does anything: it fills symbol id 'd', the
        // EAN bytes and their length, which the test expects to be forwarded as EAN-13.
        ShadowServiceManager.addBinderService("ScannerService", IScannerService.class, new IScannerService.Stub() {
            public void aDecodeAPIInit() {}
            public void aDecodeAPIDeinit() {}
            public void aDecodeSetDecodeEnable(int enable) {}
            public void aDecodeSetResultType(int type) {}
            public void aDecodeSetTriggerOn(int on) {}
            public void aDecodeGetResult(DecodeResult result) {
                result.symId = 'd';
                result.decodeBytesValue = EAN.getBytes();
                result.decodeLength = EAN.length();
            }
        });
        startService(new Intent(app(), RfidService.class));
        // USERMSG carries no data itself, so the forwarded text can only come from the fake
        // service's aDecodeGetResult.
        app().sendBroadcast(new Intent("device.scanner.USERMSG"));
        assertForwardedAsEan13();
    }

    @Test
    public void nautizX8ScannerCapResultIsForwarded() throws Exception {
        ShadowBuild.setModel("Nautiz X8");
        RfidService service = startService(new Intent(app(), RfidService.class));
        app().sendBroadcast(new Intent("com.handheld.scannercap.SCAN_RESULT")
                .putExtra("com.handheld.scannercap.extra.DATA", EAN).putExtra("com.handheld.scannercap.extra.TYPE", 11));
        assertForwardedAsEan13();
        // After onDestroy, no receiver for SCAN_RESULT may remain registered.
        service.onDestroy();
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream()
                .noneMatch(w -> w.getIntentFilter().hasAction("com.handheld.scannercap.SCAN_RESULT")));
    }

    @Test
    public void aimIdentifiersMapToSymbologies() {
        ShadowBuild.setModel("Nautiz X2");
        final List<Integer> ids = new ArrayList<>();
        // Only the symbology argument is recorded, so the list order is the order in which the
        // broadcasts are handled.
        Scanner scanner = Scanner.create(app(), (data, symbology, length, raw) -> ids.add(symbology));
        scanner.initialize();
        // Traced against the expected list: ]E0 gives 8, 9 or 11 for the 12-, 8- and 13-digit
        // values, so the value as well as the identifier decides. ]E4 with 8 digits gives 10, and
        // ]E3 with 13 digits gives 11. ]C0, ]C1 and ]C2 give 3, 15 and 27, ]d1 also 27, ]A0 1 and
        // ]Q1 28. ]W0, E0 without the bracket, and an empty value each give 0.
        String[][] scans = {{"]E0", "012345678905"}, {"]E0", "01234565"}, {"]E0", EAN}, {"]E4", "96385074"},
                {"]E3", EAN}, {"]C0", "x"}, {"]C1", "x"}, {"]C2", "x"}, {"]d1", "x"}, {"]A0", "x"}, {"]Q1", "x"},
                {"]W0", "x"}, {"E0", "x"}, {"]E0", ""}};
        for (String[] scan : scans) {
            app().sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("type", scan[0]).putExtra("value", scan[1]));
        }
        // Called before the assert so that all fourteen broadcasts have reached the callback.
        idle();
        assertEquals(List.of(8, 9, 11, 10, 11, 3, 15, 27, 27, 1, 28, 0, 0, 0), ids);
    }
}
