/*
 * Pairs a Reader.SL_TagProtocol value with an int weight.
 */
package com.daltavel.api.cls;

public class Inv_Potl {
	public Reader.SL_TagProtocol potl;
	public int weight;
}
