/*
 * Tag-type codes for low-frequency transponders (0x40–0x53) and high-frequency transponders
 * (0x80–0x87), with a display name for each code. There are also builders for a ten-byte command
 * that enables a chosen set of these types. The int[] overload turns each code into one bit
 * through DecodeHelper.typemask and ORs the bits into a mask. It then hands the mask to the long
 * overload, which lays the mask out least significant byte first behind a fixed two-byte header.
 */
package com.dortarix.anysend.helpers;

import android.util.SparseArray;

public class Twn4 {

	public static class TagType {

		// Tag type
		public final static int HFTAG_MIFARE = 0x80;
		public final static int HFTAG_ISO14443B = 0x81;
		public final static int HFTAG_ISO15693 = 0x82;
		public final static int HFTAG_LEGIC = 0x83;
		public final static int HFTAG_HIDICLASS = 0x84;
		public final static int HFTAG_FELICA = 0x85;
		public final static int HFTAG_SRX = 0x86;
		public final static int HFTAG_NFCP2P = 0x87;

		public final static int LFTAG_EM4102 = 0x40;
		public final static int LFTAG_HITAG1S = 0x41;
		public final static int LFTAG_HITAG2 = 0x42;
		public final static int LFTAG_EM4150 = 0x43;
		public final static int LFTAG_AT5555 = 0x44;
		public final static int LFTAG_ISOFDX = 0x45;
		public final static int LFTAG_EM4026 = 0x46;
		public final static int LFTAG_HITAGU = 0x47;
		public final static int LFTAG_EM4305 = 0x48;
		public final static int LFTAG_HIDPROX = 0x49;
		public final static int LFTAG_TIRIS = 0x4a;
		public final static int LFTAG_COTAG = 0x4b;
		public final static int LFTAG_IOPROX = 0x4c;
		public final static int LFTAG_INDITAG = 0x4d;
		public final static int LFTAG_HONEYTAG = 0x4e;
		public final static int LFTAG_AWID = 0x4f;
		public final static int LFTAG_GPROX = 0x50;
		public final static int LFTAG_PYRAMID = 0x51;
		public final static int LFTAG_KERI = 0x52;
		public final static int LFTAG_DEISTER = 0x53;

		/**
		 * Display names keyed by the codes above, filled once when the class loads.
		 * SparseArray.get returns null for a code that has no entry. The map is public and
		 * mutable, so any caller can change the names.
		 */
		public static SparseArray<String> namedMap = new SparseArray<>();

		static{
			namedMap.put(LFTAG_EM4102, "EM4x02/CASI-RUSCO");
			namedMap.put(LFTAG_HITAG1S, "HITAG 1/HITAG S");
			namedMap.put(LFTAG_HITAG2, "HITAG 2");
			namedMap.put(LFTAG_EM4150, "EM4x50");
			namedMap.put(LFTAG_AT5555, "T55x7");
			namedMap.put(LFTAG_ISOFDX, "ISO FDX-B");
			namedMap.put(LFTAG_EM4026, "EM4026");
			namedMap.put(LFTAG_HITAGU, "HITAGU");
			namedMap.put(LFTAG_EM4305, "EM4305");
			namedMap.put(LFTAG_HIDPROX, "HID Prox");
			namedMap.put(LFTAG_TIRIS, "ISO HDX/TIRIS");
			namedMap.put(LFTAG_COTAG, "Cotag");
			namedMap.put(LFTAG_IOPROX, "ioProx");
			namedMap.put(LFTAG_INDITAG, "Indala");
			namedMap.put(LFTAG_HONEYTAG, "NexWatch");
			namedMap.put(LFTAG_AWID, "AWID");
			namedMap.put(LFTAG_GPROX, "G-Prox");
			namedMap.put(LFTAG_PYRAMID, "Pyramid");
			namedMap.put(LFTAG_KERI, "Keri");
			namedMap.put(LFTAG_DEISTER, "DEISTER");

			namedMap.put(HFTAG_MIFARE, "ISO14443A/MIFARE");
			namedMap.put(HFTAG_ISO14443B, "ISO14443B");
			namedMap.put(HFTAG_ISO15693, "ISO15693");
			namedMap.put(HFTAG_LEGIC, "LEGIC");
			namedMap.put(HFTAG_HIDICLASS, "HID iCLASS");
			namedMap.put(HFTAG_FELICA, "FeliCa");
			namedMap.put(HFTAG_SRX, "SRX");
			namedMap.put(HFTAG_NFCP2P, "NFC Peer-to-Peer");
		}
	}

    public static byte[] createSetTagsCommand(int[] activeTypes) {
    	// Only the low five bits of each code matter, so 0x40 and 0x80 both set bit 0. For
    	// example, {0x40, 0x42} sets bits 0 and 2, giving a mask of 5.
    	long tagTypeActiveValue = 0;
    	for(int tagtype : activeTypes)
    		tagTypeActiveValue |= DecodeHelper.typemask((byte) tagtype);
    	return createSetTagsCommand(tagTypeActiveValue);
    }
    public static byte[] createSetTagsCommand(long tagTypeActiveValue) {
    	// Splits the low 32 bits of the mask into four bytes, most significant first. Any higher
    	// bits are dropped.
    	byte[] setBytes = new byte[] {(byte) (tagTypeActiveValue>>24), (byte) (tagTypeActiveValue>>16),(byte) (tagTypeActiveValue>>8),(byte) tagTypeActiveValue};
    	// Reverses the four bytes to little-endian and then adds four zero bytes. For example,
    	// mask 5 gives {05,02,05,00,00,00,00,00,00,00}.
    	return new byte[] {0x05, 0x02, setBytes[3], setBytes[2], setBytes[1], setBytes[0], 0x00, 0x00, 0x00, 0x00};
    }

}
