/*
 * Sends CONFIG broadcasts and then reads the shared preferences, once with typed extras (format
 * values) and once with the path of an XML file (format file). In both cases each value must keep
 * its type: string, boolean, int and long, plus float from the file.
 */
package com.dortarix.configreceiver;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ConfigReceiverTest {

    private static final String ACTION = "com.dortarix.configreceiver.CONFIG";

    @Test
    public void valuesAreWrittenWithTheirTypes() {
        // Each extra's Java type picks the preference type: 7 is stored as an int and 5L as a
        // long.
        app().sendBroadcast(new Intent(ACTION).putExtra("format", "values").putExtra("rfid_method", "broadcast")
                .putExtra("scanner_enabled", true).putExtra("level", 7).putExtra("since", 5L));
        idle();
        assertEquals("broadcast", prefs().getString("rfid_method", null));
        assertTrue(prefs().getBoolean("scanner_enabled", false));
        assertEquals(7, prefs().getInt("level", 0));
        assertEquals(5L, prefs().getLong("since", 0));
        // format only selects the mode and must not be stored as a preference.
        assertFalse(prefs().contains("format"));
    }

    @Test
    public void fileIsImported() throws Exception {
        File file = new File(app().getFilesDir(), "remote.xml");
        try (FileWriter out = new FileWriter(file)) {
            // In each element, the name is the key and the type attribute gives the kind of value
            // stored.
            out.write("<?xml version=\"1.0\"?>\n<config version=\"1\">\n\t<data_suffix type=\"string\">;</data_suffix>\n"
                    + "\t<auto_start type=\"boolean\">true</auto_start>\n\t<count type=\"integer\">3</count>\n"
                    + "\t<since type=\"long\">4</since>\n\t<ratio type=\"float\">0.5</ratio>\n</config>\n");
        }
        // The receiver is given the path, not the contents, so the file is written before the
        // broadcast.
        app().sendBroadcast(new Intent(ACTION).putExtra("format", "file").putExtra("file", file.getPath()));
        idle();
        assertEquals(";", prefs().getString("data_suffix", null));
        assertTrue(prefs().getBoolean("auto_start", false));
        assertEquals(3, prefs().getInt("count", 0));
        assertEquals(4L, prefs().getLong("since", 0));
        // 0.5 is exact in binary, so a delta of 0 is enough.
        assertEquals(0.5f, prefs().getFloat("ratio", 0), 0);
    }
}
