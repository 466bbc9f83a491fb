/*
 * Wraps a reader TAGINFO so tag lists compare entries by EPC bytes alone, and exposes its RSSI and
 * EPC for sorting and reporting.
 */
package com.dortarix.anysend.reader;

import com.daltavel.api.cls.TAGINFO;

import java.util.Arrays;

public class TagInfoExt {
    private final TAGINFO taginfo;

    public TagInfoExt(TAGINFO taginfo) {
        this.taginfo = taginfo;
    }

    public TAGINFO getTaginfo() {
        return taginfo;
    }

    /**
     * Equal to a TAGINFO or a TagInfoExt with the same EPC bytes, whatever their other fields
     * hold.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TAGINFO) {
            return Arrays.equals(this.taginfo.EpcId, ((TAGINFO) obj).EpcId);
        } else if (obj instanceof TagInfoExt) {
            return Arrays.equals(this.taginfo.EpcId, ((TagInfoExt) obj).getTaginfo().EpcId);
        }
        return super.equals(obj);
    }

    public int RSSI() {
        return taginfo.RSSI;
    }

    public byte[] EpcId() {
        return taginfo.EpcId;
    }
}
