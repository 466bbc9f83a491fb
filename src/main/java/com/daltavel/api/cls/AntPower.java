/*
 * Groups short readPower and writePower values with an int antid.
 */
package com.daltavel.api.cls;

public class AntPower {
	public short readPower;
	public short writePower;
	public int antid;
}
