/*
 * Packs one subcmd byte and two int arguments into a single byte array.
 */
package com.daltavel.api.cls;

import java.util.ArrayList;
import java.util.List;

public class ENGTest_DATA {
	byte subcmd;
	int arg0;
	int arg1;
	public ENGTest_DATA(byte subcmd,int g1,int g2){
		this.subcmd = subcmd;
		this.arg0 = g1;
		this.arg1 = g2;
	}
	/**
	 * Writes subcmd first, then arg0, then arg1, with each int converted by
	 * R2000_calibration.intTolistbytes.
	 */
	public byte[] ToByteData(){
		List<Byte> lb = new ArrayList<Byte>();
		lb.add(subcmd);
		lb.addAll(R2000_calibration.intTolistbytes(arg0));
		lb.addAll(R2000_calibration.intTolistbytes(arg1));
		return R2000_calibration.ListBtobytes(lb);
	}
}
