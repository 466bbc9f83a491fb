/*
 * Holds the Reader_Type, MaindBoard_Type and Module_Type values nested in Reader.
 */
package com.daltavel.api.cls;

public class HardwareDetails {
	public Reader.Reader_Type logictype;
	public Reader.MaindBoard_Type board;
	public Reader.Module_Type module;
}
