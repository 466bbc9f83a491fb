/*
 * Holds sixteen AntLinkVSWR slots, each null until assigned, plus an int antcnt.
 */
package com.daltavel.api.cls;

public class AntPortsVSWR {
	public AntLinkVSWR[] AntVSWRS = new AntLinkVSWR[16];
	public int antcnt;
}
