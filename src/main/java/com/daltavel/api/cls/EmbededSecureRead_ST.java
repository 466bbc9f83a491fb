/*
 * Groups bank, blkadr, blkcnt, tagtype, pwdtype and an int accesspwd, plus the two ApIndex
 * settings.
 */
package com.daltavel.api.cls;

public class EmbededSecureRead_ST {
	public  char bank;
    public  int blkadr;
    public  int blkcnt;
    public int tagtype;
    public int pwdtype;
    public int accesspwd;

    public int ApIndexStartBitsInEpc;

    public int ApIndexBitsNumInEpc;
}
