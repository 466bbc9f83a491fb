package com.dortarix.common.scanner.callback;

/**
 * Scan data callback interface.
 */
public interface DecodeCallback {
   void onDecodeComplete(String data, int symbology, int length, byte[] rawData);
}
