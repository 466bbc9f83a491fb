/*
 * Holds a 100-slot int array htb together with a separate int lenhtb.
 */
package com.daltavel.api.cls;

public class HoptableData_ST {
	public int lenhtb;
	public int[] htb=new int[100];
}
