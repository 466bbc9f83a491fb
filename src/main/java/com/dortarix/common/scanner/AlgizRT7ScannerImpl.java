/*
 * Drives a scanner through the BarCodeReader native library. initialize opens the reader and
 * registers this object for decode and error callbacks. startScan and stopScan start and stop
 * decoding, and decoded barcodes are forwarded to the shared DecodeCallback. The base class checks
 * the initialized flag, so initialize must run before scanning.
 */
package com.dortarix.common.scanner;

import android.content.Context;
import android.util.Log;

import com.dortarix.common.scanner.callback.DecodeCallback;
import com.zebra.adc.decoder.BarCodeReader;

/**
 * Scanner implementation used for Algiz RT7 hardware devices
 *
 * Uses the following libraries to access the scanner:
 *    IAL
 *    SDL
 *    barcodereader44
 *
 * Uses the following callback(s):
 *    onDecodeComplete()
 *    onError to debug the scanner
 *
 * @hide
 */

class AlgizRT7ScannerImpl extends Scanner implements BarCodeReader.DecodeCallback, BarCodeReader.ErrorCallback {
    private static final String TAG = AlgizRT7ScannerImpl.class.getName();

    private BarCodeReader barCodeReader;

    public AlgizRT7ScannerImpl(Context context, DecodeCallback decodeCallback) {
        super(context, decodeCallback);
        // The three native libraries are loaded when the object is built, before initialize calls
        // into BarCodeReader.
        System.loadLibrary("IAL");
        System.loadLibrary("SDL");
        System.loadLibrary("barcodereader44");
    }

    @Override
    public void initialize() {
        super.initialize();
        barCodeReader = BarCodeReader.open(3, context);
        barCodeReader.setDecodeCallback(this);
        barCodeReader.setErrorCallback(this);
        barCodeReader.setParameter(687, 4);
        initialized = true;
    }

    @Override
    public void release() {
        super.release();
        barCodeReader.release();
        initialized = false;
    }

    public void startScan() {
        super.startScan();
        // no-display-mode is set to 1 on every start, reapplied through getParameters and
        // setParameters before decoding begins.
        BarCodeReader.Parameters params = barCodeReader.getParameters();
        params.set("no-display-mode", "1"); // Set no-display-mode to 1
        barCodeReader.setParameters(params);
        barCodeReader.startDecode();
    }

    public void stopScan() {
        super.stopScan();
        barCodeReader.stopDecode();
    }

    @Override
    public void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader) {
        Log.i(TAG, "length: "+ length + ", symbology: " + symbology + ", data: " + data);
        // Results with zero length are dropped. Otherwise the bytes are turned into a String with
        // the platform default charset and passed on along with the raw array.
        if (length > 0) {
            decodeCallback.onDecodeComplete(new String(data), symbology, length, data);
        }
    }

    @Override
    public void onEvent(int event, int info, byte[] data, BarCodeReader reader) {

    }

    @Override
    public void onError(int error, BarCodeReader reader) {
        Log.i(TAG, "onError: "+ error);
    }

    /**
     * Set state of symbology
     *
     * @param symid Symbology int identifying symbology
     * @param enabled should the symbology be enabled.
     */
    public void setSymEnabled(int symid, boolean enabled) {
        // Only four symbologies have a parameter number here. For example, enabling EAN_13 calls
        // setParameter(3, 1), while any other id leaves index at -1 and throws
        // IllegalStateException.
        int index = -1;
        switch (symid) {
            case Symbology.CODE_39: index = 0;
                break;
            case Symbology.UPC_A: index = 1;
                break;
            case Symbology.UPC_E0: index = 2;
                break;
            case Symbology.EAN_13: index = 3;
                break;
        }

        if (index == -1) throw new IllegalStateException("Unknown Symbology-ID "+symid);
        barCodeReader.setParameter(index, enabled ? 1 : 0);
    }
}
