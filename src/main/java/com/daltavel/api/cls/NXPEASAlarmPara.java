/*
 * Holds MC, DR and TrExt bytes together with a short TimeOut.
 */
package com.daltavel.api.cls;

public class NXPEASAlarmPara {
    public byte MC;
    public byte DR;
    public byte TrExt;
    public short TimeOut;
}
