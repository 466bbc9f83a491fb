package com.daltavel.api.cls;

/**
 * One tag of an inventory round, as handed to ReadListener.tagRead.
 */
public class TAGINFO {
	public byte AntennaID;
	public byte[] CRC = new byte[2];
	public byte[] EmbededData = new byte[0];
	public short EmbededDatalen;
	public byte[] EpcId;
	public short Epclen;
	public int Frequency;
	public byte[] PC = new byte[2];
	public Reader.SL_TagProtocol protocol;
	public int Phase;
	public int ReadCnt;
	public byte[] Res = new byte[2];
	public int RSSI;
	public int TimeStamp;
}
