/*
 * Holds an int isSet, a four-byte AccessPwd and a short TimeOut.
 */
package com.daltavel.api.cls;

public class NXPChangeEASPara {
	public int isSet;
    public byte[] AccessPwd = new byte[4];
    public short TimeOut;
}
