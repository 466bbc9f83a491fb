/*
 * Groups bank, stbitaddr, flen, isInvert and a 255-byte fdata buffer.
 */
package com.daltavel.api.cls;

public class TagFilter_ST {
	public char bank;
    public int stbitaddr;
    public int flen;
    public int isInvert;
    public byte[] fdata=new byte[255];
}
