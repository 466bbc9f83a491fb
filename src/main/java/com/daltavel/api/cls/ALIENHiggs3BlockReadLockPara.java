/*
 * Holds BlkBits, a four-byte AccessPwd and a short TimeOut as public fields.
 */
package com.daltavel.api.cls;

public class ALIENHiggs3BlockReadLockPara {
	public byte BlkBits;
    public byte[] AccessPwd = new byte[4];
    public short TimeOut;
}
