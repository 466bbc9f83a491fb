package com.daltavel.api.cls;

import java.util.ArrayList;
import java.util.List;

/**
 * Serialization helpers for the calibration frames of R2000 modules.
 */
public class R2000_calibration {
	/**
	 * The four bytes of value, most significant first: 0x01020304 gives 01 02 03 04.
	 */
	public static List<Byte> intTolistbytes(int value) {
		List<Byte> lb = new ArrayList<Byte>();
		for (int shift = 24; shift >= 0; shift -= 8) {
			lb.add((byte) (value >> shift));
		}
		return lb;
	}

	public static byte[] ListBtobytes(List<Byte> lb) {
		byte[] bytes = new byte[lb.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = lb.get(i);
		}
		return bytes;
	}
}
