/*
 * Serializes three ints into one byte array in paa2, paa1, paa0 order.
 */
package com.daltavel.api.cls;

import java.util.ArrayList;
import java.util.List;

public class Pabiascal_DATA {
	int paa0;
	int paa1;
	int paa2;
	
	/**
	 * Parameters arrive in the same order that ToByteData writes them, highest index first.
	 */
	public Pabiascal_DATA(int pa2,int pa1,int pa0){
		paa2=pa2;
		paa1=pa1;
		paa0=pa0;
	}
	
	public byte[] ToByteData(){
		List<Byte> lb=new ArrayList<Byte>();
		lb.addAll(R2000_calibration.intTolistbytes(paa2));
		lb.addAll(R2000_calibration.intTolistbytes(paa1));
		lb.addAll(R2000_calibration.intTolistbytes(paa0));
		return R2000_calibration.ListBtobytes(lb);
	}
	
}
