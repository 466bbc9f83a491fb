package com.dortarix.anysend.services;

import static com.dortarix.anysend.AppHost.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.daltavel.api.cls.Reader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RfidServiceTest {

    @After
    public void clearField() {
        Reader.clearField();
    }

    @Test
    public void tagInTheFieldIsSentAsBroadcast() throws Exception {
        prefs().edit().putString("rfid_method", "broadcast").commit();
        Reader.putTag(new byte[]{(byte) 0xE2, 0x00, 0x12, 0x34}, -40);
        startService(new Intent(app(), RfidService.class));
        advance(200);
        Intent result = awaitBroadcast("com.dortarix.anysend.RESULT");
        assertNotNull(result);
        assertEquals("E2001234", result.getStringExtra("string"));
        assertEquals(2, result.getIntExtra("device", 0));
    }
}
