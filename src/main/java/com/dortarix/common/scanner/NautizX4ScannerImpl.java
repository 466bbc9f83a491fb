/*
 * Reaches a scanner system service by name through a binder interface. initialize looks up
 * ScannerService, starts its decode API, enables decoding and registers scanReceiver for the
 * service's device.scanner.USERMSG broadcast. When that broadcast arrives, the receiver asks the
 * service for the latest DecodeResult, maps its symbology id through symologyMap and forwards it
 * to the DecodeCallback. startScan and stopScan switch the trigger on and off through the service,
 * and release shuts the decode API down. All these paths share the iScanner field, which is null
 * until initialize has looked it up.
 */
package com.dortarix.common.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.dortarix.common.scanner.callback.DecodeCallback;

import device.scanner.DecodeResult;
import device.scanner.IScannerService;

import java.util.Hashtable;

/**
 * Scanner implementation used for Nautiz X4 hardware devices
 *
 * References the following system service:
 *    ScannerService
 *
 * Uses the following callback(s):
 *    onDecodeComplete()
 *
 * @hide
 */

class NautizX4ScannerImpl extends Scanner {
    private static final String TAG = NautizX4ScannerImpl.class.getName();

    private IScannerService iScanner;
    // Maps the symbology ids of the scanner service to the symbology ids passed to the callback
    private static Hashtable<Integer, Integer> symologyMap = new Hashtable<>();
    static {
        // Keys are the service's symbology ids written as characters; for example, 'd' maps to
        // EAN_13 and '}' to GS1_DATABAR_EXPANDED.
        symologyMap.put((int)'a', Symbology.CODABAR);
        symologyMap.put((int)'j', Symbology.CODE_128);
        symologyMap.put((int)'f', Symbology.IATA);
        symologyMap.put((int)'e', Symbology.INTERLEAVED_2_OF_5);
        symologyMap.put((int)'i', Symbology.CODE_93);
        symologyMap.put((int)'c', Symbology.UPC_A);
        symologyMap.put((int)'E', Symbology.UPC_E0);
        symologyMap.put((int)'D', Symbology.EAN_8);
        symologyMap.put((int)'d', Symbology.EAN_13);
        symologyMap.put((int)'h', Symbology.CODE_11);
        symologyMap.put((int)'l', Symbology.CODE_49);
        symologyMap.put((int)'g', Symbology.MSI);
        symologyMap.put((int)'I', Symbology.EAN_128);
        symologyMap.put((int)'r', Symbology.PDF_417);
        symologyMap.put((int)'b', Symbology.CODE_39_FULL_ASCII);
        symologyMap.put((int)'R', Symbology.MICRO_PDF);
        symologyMap.put((int)'w', Symbology.DATAMATRIX);
        symologyMap.put((int)'s', Symbology.QR_CODE);
        symologyMap.put((int)'P', Symbology.POSTNET_US);
        symologyMap.put((int)'L', Symbology.PLANET_CODE);
        symologyMap.put((int)'<', Symbology.CODE_32);
        symologyMap.put((int)'J', Symbology.JAPAN_POSTAL);
        symologyMap.put((int)'A', Symbology.AUSTRALIAN_POSTAL);
        symologyMap.put((int)'K', Symbology.DUTCH_POSTAL);
        symologyMap.put((int)'x', Symbology.MAXICODE);
        symologyMap.put((int)'C', Symbology.CANADIAN_POSTAL);
        symologyMap.put((int)'B', Symbology.UK_POSTAL);
        symologyMap.put((int)'z', Symbology.AZTEC);
        symologyMap.put((int)'y', Symbology.GS1_DATABAR_14);
        symologyMap.put((int)'{', Symbology.GS1_DATABAR_LIMITED);
        symologyMap.put((int)'}', Symbology.GS1_DATABAR_EXPANDED);
        symologyMap.put((int)'m', Symbology.MATRIX_2_OF_5);
        symologyMap.put((int)'T', Symbology.TLC_39);
        symologyMap.put((int)'Q', Symbology.CHINESE_2_OF_5);
        symologyMap.put((int)'?', Symbology.KOREAN_3_OF_5);
        symologyMap.put((int)'H', Symbology.HAN_XIN);
    }

    public NautizX4ScannerImpl(Context context, DecodeCallback decodeCallback) {
        super(context, decodeCallback);
    }

    public void initialize() {
        super.initialize();
        try {
            iScanner = IScannerService.Stub.asInterface(ServiceManager.getService("ScannerService"));
            // The decode API is initialized first, with a 100 ms pause before decoding is enabled
            // and the result type is set to 0.
            iScanner.aDecodeAPIInit();
            Thread.sleep(100);
            iScanner.aDecodeSetDecodeEnable(1);
            iScanner.aDecodeSetResultType(0);
            context.registerReceiver(scanReceiver, new IntentFilter("device.scanner.USERMSG"));
            // initialized becomes true only if every service call succeeded. After a
            // RemoteException it stays false, so startScan and stopScan throw
            // IllegalStateException from the base class.
            initialized = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        super.release();
        if (iScanner != null) {
            try {
                // The decode API is shut down whenever the service was looked up, even if
                // initialize failed part-way.
                iScanner.aDecodeAPIDeinit();
                // the receiver is registered only when initialize got through
                if (initialized) context.unregisterReceiver(scanReceiver);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        initialized = false;
    }

    public void startScan() {
        super.startScan();
        // The null check skips the trigger call when the service was never looked up; a
        // RemoteException is printed and not rethrown.
        if (iScanner != null) {
            try {
                iScanner.aDecodeSetTriggerOn(1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopScan() {
        super.stopScan();
        if (iScanner != null) {
            try {
                iScanner.aDecodeSetTriggerOn(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DecodeResult decodeResult = new DecodeResult();
                // The broadcast carries no data itself; the result is fetched from the service
                // into a fresh DecodeResult.
                iScanner.aDecodeGetResult(decodeResult);
                // Failed reads, marked by the text READ_FAIL or a symbology id of 0, are dropped.
                if (!decodeResult.toString().equals("READ_FAIL") && decodeResult.symId != 0) {
                    int symbol = decodeResult.symId;
                    // Ids missing from symologyMap are reported as 0.
                    int scanSymbology = symologyMap.containsKey(symbol) ? symologyMap.get(symbol) : 0;
                    decodeCallback.onDecodeComplete(decodeResult.toString(), scanSymbology, decodeResult.decodeLength, decodeResult.decodeBytesValue);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
}
