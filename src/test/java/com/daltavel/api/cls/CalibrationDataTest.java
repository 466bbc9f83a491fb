/*
 * Checks that calibration records serialize their fields in order, each int as four bytes, most
 * significant first.
 */
package com.daltavel.api.cls;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CalibrationDataTest {

    @Test
    public void fieldsAreSerializedInTheirOrder() {
        // -2 becomes FF FF FF FE, which as signed bytes reads -1, -1, -1, -2.
        assertArrayEquals(new byte[]{7, 1, 2, 3, 4, -1, -1, -1, -2},
                new ENGTest_DATA((byte) 7, 0x01020304, -2).ToByteData());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0},
                new Pabiascal_DATA(1, 0x100, 0x10000).ToByteData());
    }
}
