/*
 * Holds six Inv_Potl slots, each null until assigned, plus an int potlcnt.
 */
package com.daltavel.api.cls;

public class Inv_Potls_ST {
	public Inv_Potl[] potls = new Inv_Potl[6];
	public int potlcnt;
}
