/*
 * Checks the character each separator name maps to, and that an unknown name maps to 0, like none.
 */
package com.dortarix.anysend.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelperTest {

    @Test
    public void separatorNamesGiveTheirCharacters() {
        String names = "none enter tab dash dot space semicolon colon underscore comma gs unknown";
        StringBuilder chars = new StringBuilder();
        for (String name : names.split(" ")) {
            // Casting to int prints char codes: enter gives 10, tab 9, gs 29.
            chars.append((int) Helper.getSeparatorValue(name)).append(' ');
        }
        assertEquals("0 10 9 45 46 32 59 58 95 44 29 0 ", chars.toString());
    }
}
