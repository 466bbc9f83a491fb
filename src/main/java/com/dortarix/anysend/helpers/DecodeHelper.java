/*
 * Static helpers that convert between bytes and text. Bytes become uppercase hex, optionally with
 * a space after each byte. Hex text can be decoded back to bytes, and bytes can be encoded to hex
 * text ending in a carriage return. Other helpers turn a tag type into a single-bit mask, keep
 * only printable characters, check for all-zero data and ask whether a service class is running.
 * convertToASCII relies on bytesToHex, and convertFromASCII reads the same two-characters-per-byte
 * layout.
 */
package com.dortarix.anysend.helpers;

import android.app.ActivityManager;
import android.content.Context;

public class DecodeHelper {

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String bytesToHex(byte data) {
        // Masking stops negative bytes from sign-extending, so (byte)0xAB gives v=171 and then
        // "AB".
        int v = data & 0xFF;
        char[] hexChars = {hexArray[v >>> 4],hexArray[v & 0x0F]};
        return new String(hexChars);
    }

    public static String bytesToHex(byte[] data) {
        return bytesToHex(data, false);
    }
    public static String bytesToHex(byte[] data, boolean useSpace) {
        int charsPerByte = 2;
        if(useSpace)
        	charsPerByte=3;
        // With spaces, each byte takes three characters, including one after the last byte, so
        // {0x01,0xFF} gives "01 FF ".
        char[] hexChars = new char[data.length * charsPerByte];
        for (int i = 0; i < data.length; i++) {
            int v = data[i] & 0xFF;
            hexChars[i * charsPerByte] = hexArray[v >>> 4];
            hexChars[i * charsPerByte + 1] = hexArray[v & 0x0F];
            if(charsPerByte==3) {
            	hexChars[i * charsPerByte + 2] = ' ';
            }
        }
        return new String(hexChars);
    }
	
    public static byte[] convertFromASCII(byte[] buffer)
    {
    	// An odd trailing character is ignored, because the length is rounded down to whole pairs.
    	byte[] data = new byte[buffer.length/2];
    	String string = new String(buffer);
    	for (int i = 0; i < data.length; i++) {
			try
			{
				// A pair that is not valid hex is swallowed and leaves 0 at that position.
				data[i] = (byte)Integer.parseInt(string.substring(i*2, i*2+2), 16);
			} catch (NumberFormatException e)
			{
			}
		}
    	return data;
    }

    public static byte[] convertToASCII(byte[] data)
    {
    	// There is one extra slot for the closing '\r', so {0x1A} becomes '1','A','\r'.
    	byte[] buffer = new byte[data.length*2+1];
    	String string = bytesToHex(data);
    	for (int i = 0; i < buffer.length-1; i++) {
			buffer[i] = (byte)string.charAt(i);
		}
    	buffer[buffer.length-1] = '\r';
    	return buffer;
    }

    public static int typemask(byte tagtype) {
        // Only the low five bits choose the bit, from 0 to 31: 0x82 becomes 2, giving mask 4.
        return 1 << (tagtype & 0x1F);
    }
    
    public static String convertVersionString(byte[] data)
    {
    	StringBuilder sb = new StringBuilder();
    	for (byte b : data)
    	{
    		// Bytes are signed, so this drops control characters and every byte from 0x80 to 0xFF.
    		if (b >= 0x20)
    			sb.append((char) b);
    	}
    	return sb.toString();
    }
    
    public static boolean isEmpty(byte[] data)
    {
    	// An empty array counts as empty and returns true.
    	boolean isEmpty = true;
    	for (byte b : data)
    		if (b != 0)
    			isEmpty = false;
    	
    	return isEmpty;
    }
    
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        // The service is matched by its fully qualified class name.
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
