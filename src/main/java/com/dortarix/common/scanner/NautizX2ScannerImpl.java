/*
 * Talks to a broadcast-controlled scanner service. initialize sends broadcasts that enable the
 * scanner, the light and result output, then registers scanReceiver for scan results. startScan
 * and stopScan each send a single broadcast, and release turns output off again and unregisters
 * the receiver. scanReceiver unpacks each result broadcast, maps its AIM symbology identifier to a
 * Symbology constant with convertAimToSymboligy, and hands everything to the DecodeCallback. The
 * receiver is registered only between initialize and release, so results are delivered only in
 * that window.
 */
package com.dortarix.common.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dortarix.common.scanner.callback.DecodeCallback;

/**
 * Scanner implementation used for Nautiz X2 hardware devices
 *
 * Uses the following broadcasts to access the scanner:
 *    broadcast out to open scanner: String KEY_BARCODE_ENABLESCANNER_ACTION = "android.intent.action.BARCODESCAN";
 *    broadcast out to open light   : String KEY_LIGHT_ACTION = "android.intent.action.LIGHT";
 *    broadcast out to open output  : String KEY_OUTPUT_ACTION = "android.intent.action.BARCODEOUTPUT";
 *    broadcast in scanner output  : String ACTION_SCANRESULT = "android.intent.action.SCANRESULT";
 *
 * Uses the following callback(s):
 *    onDecodeComplete()
 *
 * @hide
 */

class NautizX2ScannerImpl extends Scanner {
    private static final String TAG = NautizX2ScannerImpl.class.getName();
    private static final String KEY_BARCODE_ENABLESCANNER_ACTION = "android.intent.action.BARCODESCAN";
    private static final String ACTION_SCANRESULT = "android.intent.action.SCANRESULT";
    private static final String KEY_BARCODE_STARTSCAN_ACTION = "android.intent.action.BARCODESTARTSCAN";
    private static final String KEY_BARCODE_STOPSCAN_ACTION = "android.intent.action.BARCODESTOPSCAN";
    public static final String KEY_OUTPUT_ACTION = "android.intent.action.BARCODEOUTPUT";
    public static final String KEY_LIGHT_ACTION = "android.intent.action.LIGHT";

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {  //Broadcast receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only SCANRESULT broadcasts are handled, the same action used in the registration
            // filter.
            if (intent.getAction().equals(ACTION_SCANRESULT)) {
                // The decoded text comes from the value extra, the AIM identifier from type, the
                // raw bytes from bytedata and their length from length, which falls back to 0 when
                // absent.
                String data = intent.getStringExtra("value");
                String symbologyId = intent.getStringExtra("type");
                int symbol = convertAimToSymboligy(data, symbologyId);
                byte[] rawData = intent.getByteArrayExtra("bytedata");
                int rawDataLength = intent.getIntExtra("length", 0);

                // rawData is null if the sender left out bytedata, while the length then defaults
                // to 0.
                decodeCallback.onDecodeComplete(data, symbol, rawDataLength, rawData);
            }
        }
    };

    public NautizX2ScannerImpl(Context context, DecodeCallback decodeCallback) {
        super(context, decodeCallback);
    }

    /**
     * Convert the aim code symbology identifier provided in the type extra of the scan result to a symbologyId
     *
     * @param rawData The raw content of the scan result
     * @param aimId The AIM ID of the scan result
     * @return The symbologyId represented the symbology, 0 if unknown
     */
    private int convertAimToSymboligy(String rawData, String aimId) {
        // Stays 0 for empty data, an empty identifier, or an identifier that is not exactly three
        // characters starting with ']'.
        int symbologyId = 0;

        if (!TextUtils.isEmpty(rawData) && !TextUtils.isEmpty(aimId)) {
            if (aimId.length() == 3 && aimId.charAt(0) == ']') {
                // The second character picks the symbology family, and for E and C the third
                // character narrows it; for example, ]A0 gives CODE_39.
                switch (aimId.charAt(1)) {
                    case 'A':
                        symbologyId = Symbology.CODE_39;
                        break;
                    case 'E':
                        switch (aimId.charAt(2)) {
                            case '4':
                                symbologyId = Symbology.EAN_8;
                                break;
                            case '0':
                                // ]E0 is resolved by data length: 12 characters give UPC_A, 13
                                // give EAN_13, and any other length, such as 8, falls to UPC_E0.
                                switch (rawData.length()) {
                                    case 12:
                                        symbologyId = Symbology.UPC_A;
                                        break;
                                    case 13:
                                        symbologyId = Symbology.EAN_13;
                                        break;
                                    default:
                                        symbologyId = Symbology.UPC_E0;
                                }
                                break;
                            // Any EAN modifier other than 4 or 0 is reported as EAN_13.
                            default:
                                symbologyId = Symbology.EAN_13;
                        }
                        break;
                    case 'C':
                        switch (aimId.charAt(2)) {
                            // ]C0 is CODE_128, ]C1 is EAN_128, and every other C modifier is
                            // reported as DATAMATRIX.
                            case '0':
                                symbologyId = Symbology.CODE_128;
                                break;
                            case '1':
                                symbologyId = Symbology.EAN_128;
                                break;
                            default:
                                symbologyId = Symbology.DATAMATRIX;
                        }
                        break;
                    case 'd':
                        symbologyId = Symbology.DATAMATRIX;
                        break;
                    // S and R both map to DISCRETE_2_OF_5.
                    case 'S':
                    case 'R':
                        symbologyId = Symbology.DISCRETE_2_OF_5;
                        break;
                    case 'T':
                        symbologyId = Symbology.CODE_49;
                        break;
                    case 'U':
                        symbologyId = Symbology.MAXICODE;
                        break;
                    case 'X':
                        symbologyId = Symbology.CODE_39_TRIOPTIC;
                        break;
                    case 'G':
                        symbologyId = Symbology.CODE_93;
                        break;
                    case 'F':
                        symbologyId = Symbology.CODABAR;
                        break;
                    case 'H':
                        symbologyId = Symbology.CODE_11;
                        break;
                    case 'K':
                        symbologyId = Symbology.CODE_16K;
                        break;
                    case 'I':
                        symbologyId = Symbology.INTERLEAVED_2_OF_5;
                        break;
                    case 'L':
                        symbologyId = Symbology.PDF_417;
                        break;
                    case 'M':
                        symbologyId = Symbology.MSI;
                        break;
                    case 'z':
                        symbologyId = Symbology.AZTEC;
                        break;
                    case 'e':
                        symbologyId = Symbology.GS1_DATABAR_EXPANDED;
                        break;
                    case 'Q':
                        symbologyId = Symbology.QR_CODE;
                        break;
                    // Unlisted second characters leave the result at 0, the same value returned
                    // for unusable input.
                    default:
                        symbologyId = 0;
                }
            }
        }

        return symbologyId;
    }


    @Override
    public void initialize() {
        super.initialize();

        // Each control broadcast carries an extra keyed by its own action name: true to enable the
        // scanner and the light, and 1 to turn on output, which release later sets back to 0.
        Intent intent = new Intent(KEY_BARCODE_ENABLESCANNER_ACTION);
        intent.putExtra(KEY_BARCODE_ENABLESCANNER_ACTION, true);
        context.sendBroadcast(intent);

        Intent lightIntent = new Intent(KEY_LIGHT_ACTION);
        lightIntent.putExtra(KEY_LIGHT_ACTION, true);
        context.sendBroadcast(lightIntent);

        Intent outputIntent = new Intent(KEY_OUTPUT_ACTION);
        outputIntent.putExtra(KEY_OUTPUT_ACTION, 1);
        context.sendBroadcast(outputIntent);

        // The receiver is registered after the enabling broadcasts and before initialized is set,
        // so startScan is allowed only once results can be received.
        IntentFilter scanResultFilter = new IntentFilter(ACTION_SCANRESULT);
        context.registerReceiver(scanReceiver, scanResultFilter);
        initialized = true;
    }

    @Override
    public void release() {
        super.release();
        // Output is switched off before the receiver is unregistered. release expects a prior
        // initialize, since unregisterReceiver throws IllegalArgumentException for a receiver that
        // is not registered.
        Intent outputIntent = new Intent(KEY_OUTPUT_ACTION);
        outputIntent.putExtra(KEY_OUTPUT_ACTION, 0);
        context.sendBroadcast(outputIntent);
        context.unregisterReceiver(scanReceiver);
        initialized = false;
    }

    public void startScan() {
        super.startScan();
        // Start and stop are plain broadcasts with no extras; the base call first throws if
        // initialize has not run.
        context.sendBroadcast(new Intent(KEY_BARCODE_STARTSCAN_ACTION));
    }

    public void stopScan() {
        super.stopScan();
        context.sendBroadcast(new Intent(KEY_BARCODE_STOPSCAN_ACTION));
    }
}
