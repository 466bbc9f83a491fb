/*
 * Receives decoded barcodes through the com.handheld.scannercap.SCAN_RESULT broadcast and controls
 * scans by building ScannerIntent objects. initialize registers scanReceiver and release
 * unregisters it, so results reach the DecodeCallback only in between.
 */
package com.dortarix.common.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortarix.cap2dapi.ScannerIntent;
import com.dortarix.common.scanner.callback.DecodeCallback;

/**
 * Scanner implementation used for Nautiz X8 hardware devices
 *
 * Starts and stops scans through ScannerIntent.
 *
 * Receives the scanner data through the broadcast com.handheld.scannercap.SCAN_RESULT:
 *    com.handheld.scannercap.extra.DATA = data
 *    com.handheld.scannercap.extra.TYPE = symbology
 *
 * Uses the following callback(s):
 *    onDecodeComplete()
 *
 * @hide
 */
class NautizX8Cap2dScannerImpl extends Scanner {
    private static final String TAG = NautizX8Cap2dScannerImpl.class.getName();

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {  //Broadcast receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("com.handheld.scannercap.extra.DATA");
            // Broadcasts without a DATA extra are ignored; a missing TYPE extra gives symbology 0.
            if (data == null) return;
            int symbology = intent.getIntExtra("com.handheld.scannercap.extra.TYPE", 0);   //int type
            // The length is the character count of the text, and the bytes come from getBytes with
            // the default charset, so for multi-byte text the two can differ: "é" gives length 1
            // but two bytes in UTF-8.
            decodeCallback.onDecodeComplete(data, symbology, data.length(), data.getBytes());
        }
    };

    public NautizX8Cap2dScannerImpl(Context context, DecodeCallback decodeCallback) {
        super(context, decodeCallback);
    }


    @Override
    public void initialize() {
        super.initialize();
        context.registerReceiver(scanReceiver, new IntentFilter("com.handheld.scannercap.SCAN_RESULT"));
        initialized = true;
    }

    @Override
    public void release() {
        super.release();
        context.unregisterReceiver(scanReceiver);
        initialized = false;
    }

    public void startScan() {
        super.startScan();
        // A scan is started with return method 1 and stopped by a separate intent whose action is
        // SCAN_STOP; both are handed to start with the context.
        ScannerIntent intent = new ScannerIntent.Builder()
                .setReturnMethod(1)
                .build();
        intent.start(context);
    }

    public void stopScan() {
        super.stopScan();
        ScannerIntent intent = new ScannerIntent.Builder()
                .setAction("com.handheld.scannercap.SCAN_STOP")
                .build();
        intent.start(context);
    }
}
