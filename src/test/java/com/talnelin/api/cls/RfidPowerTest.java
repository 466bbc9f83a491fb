/*
 * Builds RfidPower for several device types and checks whether their power calls succeed and which
 * serial device path each reports. NONE and code 20 report success. JIEBAO and COMMANDLIST report
 * failure on this machine. The commands COMMANDLIST sends remain readable afterwards in the static
 * commnandList.
 */
package com.talnelin.api.cls;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RfidPowerTest {

    @Test
    public void powerAndPathFollowTheDeviceType() {
        // The unknown code 99 falls back to NONE, whose power calls report success.
        RfidPower none = new RfidPower(RfidPower.PDATYPE.valueOf(99));
        assertEquals(RfidPower.PDATYPE.NONE, none.GetType());
        assertTrue(none.PowerUp());
        assertTrue(none.PowerDown());

        // JIEBAO switches the module through /sys/devices/platform/uhf, which this machine lacks
        RfidPower jiebao = new RfidPower(RfidPower.PDATYPE.valueOf(7));
        assertEquals(RfidPower.PDATYPE.JIEBAO, jiebao.GetType());
        assertFalse(jiebao.PowerUp());
        assertFalse(jiebao.PowerDown());
        assertEquals("/dev/ttySAC3", jiebao.GetDevPath());

        // Code 20 switches successfully and shares JIEBAO's ttySAC3 path, while Urovo_31Q is
        // expected to use ttyHSL2.
        RfidPower urovo = new RfidPower(RfidPower.PDATYPE.valueOf(20));
        assertTrue(urovo.PowerUp());
        assertTrue(urovo.PowerDown());
        assertEquals("/dev/ttySAC3", urovo.GetDevPath());
        assertEquals("/dev/ttyHSL2", new RfidPower(RfidPower.PDATYPE.Urovo_31Q).GetDevPath());

        // The model is set before XBANG is built, and with SHT3X its path is expected to be
        // ttyMT2.
        ShadowBuild.setModel("SHT3X");
        assertEquals("/dev/ttyMT2", new RfidPower(RfidPower.PDATYPE.XBANG).GetDevPath());
    }

    @Test
    public void shellCommandsReportTheirFailure() {
        // PowerDown is expected to report false when the shell command fails. Because commnandList
        // is static, its last entry is checked as the command this call sent.
        assertFalse(new RfidPower(RfidPower.PDATYPE.COMMANDLIST).PowerDown());
        List<String> sent = RfidPower.commnandList;
        assertEquals("echo 0 >/sys/devices/platform/gpio_test/uart1power", sent.get(sent.size() - 1));
    }
}
