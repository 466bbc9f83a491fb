/*
 * Carries MemType and RangeType as two public int fields.
 */
package com.daltavel.api.cls;

public class IMPINJM4QtResult {
	public int MemType;
	public int RangeType;
}
