/*
 * Groups bank, stblkaddr, bytecnt and accesspwd, which stays null until assigned, as public
 * fields.
 */
package com.daltavel.api.cls;

public class EmbededData_ST {
	public char bank;
	public int stblkaddr;
	public int bytecnt;
	public byte[] accesspwd;
}
