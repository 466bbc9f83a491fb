/*
 * Holds ip, gateway and mask byte arrays, each null until assigned.
 */
package com.daltavel.api.cls;

/**
 * IP参数
 */
public class Reader_Ip {
	public byte []ip;
	public byte []gateway;
	public byte []mask;
	
}
