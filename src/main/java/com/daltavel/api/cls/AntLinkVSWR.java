/*
 * Pairs a float vswr value with an int andid as public fields.
 */
package com.daltavel.api.cls;

public class AntLinkVSWR {
	public float vswr;
	public int andid;
}
