/*
 * Holds hardwareVer and softwareVer as plain public strings.
 */
package com.daltavel.api.cls;

public class ReaderVersion {
	public String hardwareVer;
	public String softwareVer;
}
