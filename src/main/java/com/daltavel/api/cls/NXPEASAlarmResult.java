/*
 * Holds EASdata in an eight-byte array, zero-filled until written.
 */
package com.daltavel.api.cls;

public class NXPEASAlarmResult {
    public byte[] EASdata = new byte[8];
}
