/*
 * Callback through which a reader pushes reply bytes and their count to listeners.
 */
package com.dortarix.anysend.interfaces;

public interface SerialDataReceiver {
    void onDataReceived(byte[] bytes, int numBytes);
}
