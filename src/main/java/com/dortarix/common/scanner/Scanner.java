package com.dortarix.common.scanner;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dortarix.common.scanner.callback.DecodeCallback;

/**
 * Scanner
 *
 * Scanner provides an abstraction layer for the various hardware integrated barcode scanners supported on Handheld devices.
 */

public class Scanner {
    private static final String TAG = Scanner.class.getSimpleName();

    private static DecodeCallback dummyDecodeCallback = new DecodeCallback() {
        @Override
        public void onDecodeComplete(String data, int symbology, int dataLength, byte[] rawData) {
            // No decode has been defined
        }
    };

    protected Context context;
    protected DecodeCallback decodeCallback;
    protected boolean initialized = false;

    protected Scanner(Context context, DecodeCallback decodeCallback) {
        this.context = context;
        this.decodeCallback = decodeCallback;
    }

    public static Scanner create(Context context) {
        return create(context, dummyDecodeCallback);
    }

    public static Scanner create(Context context, DecodeCallback decodeCallback) {
        Scanner scanner;
        if (Build.MODEL.equals("Nautiz X2") || Build.PRODUCT.equals("Nautiz X2") || Build.MODEL.equals("NAUTIZ_X2")) {
            scanner = new NautizX2ScannerImpl(context, decodeCallback);
        } else if (Build.MODEL.equals("Nautiz X4")) {
            scanner = new NautizX4ScannerImpl(context, decodeCallback);
        } else if (Build.MODEL.equals("Nautiz X8")) {
            scanner = new NautizX8Cap2dScannerImpl(context, decodeCallback);
        } else if (Build.MODEL.equals("Algiz RT7")) {
            scanner = new AlgizRT7ScannerImpl(context, decodeCallback);
        } else {
            Log.e(TAG, "No scanner implementation found for this hardware");
            scanner = new Scanner(context, decodeCallback);
        }

        return scanner;
    }

    /**
     * Initialize the scanner
     *
     * This call is needed to initialize the scanner and establish any connections as needed.
     */
    public void initialize() {
        // Nothing to initialize
    }

    /**
     * Release the connection to the scanner.
     */
    public void release() {
        // Nothing to release
    }

    /**
     * Set the decode callback for the scanner
     *
     * Create and implement a DecodeCallback to be notified of new barcodes
     *
     * @param scannerCallback A scannerCallback containing onDecodeComplete implementation
     *
     */
    public void setDecodeCallback(DecodeCallback scannerCallback) {
        this.decodeCallback = scannerCallback;
    }

    /**
     * Start a new scanning session
     *
     */
    public void startScan() {
        if (!initialized) throw new IllegalStateException("Scanner is not initialized. Make sure to call initialize() before this call");
    }

    /**
     * Stop a scanning session
     *
     */
    public void stopScan() {
        if (!initialized) throw new IllegalStateException("Scanner is not initialized. Make sure to call initialize() before this call");
    }


    private void setSymEnabled(int symid, boolean enabled) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    private void setOutputMode(int mode) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    private void setPrefix(String prefix) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    private void setSuffix(String suffix) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    private void enableSuccessBeep(boolean enable) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    private void enableFailureBeep(boolean enable) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    private void enableVibrate(boolean enable) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
