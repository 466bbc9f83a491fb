/*
 * Holds sixteen AntPower slots, each null until assigned, alongside an int antcnt.
 */
package com.daltavel.api.cls;

public class AntPowerConf {
	public AntPower[] Powers=new AntPower[16];
	public int antcnt;
}
