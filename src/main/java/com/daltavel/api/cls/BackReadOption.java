package com.daltavel.api.cls;

/**
 * Options of a background inventory: ReadDuration is the length of one round in ms, ReadInterval
 * the pause between rounds.
 */
public class BackReadOption {
	public boolean IsFastRead;
	public int ReadDuration;
	public int ReadInterval;
}
