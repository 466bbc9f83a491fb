/*
 * Holds Mode as a one-element byte array, zero at first.
 */
package com.daltavel.api.cls;

public class NXP_U8_InventoryModePara {
    public byte[] Mode = new byte[1];
}
