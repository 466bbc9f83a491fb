/*
 * Holds a sixteen-element int array connectedants, zero-filled at first, plus an int antcnt.
 */
package com.daltavel.api.cls;

public class ConnAnts_ST {
	public int[] connectedants=new int[16];
	public int antcnt;
}
