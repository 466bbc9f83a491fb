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
        symologyMap.put((int)'a', 2);
        symologyMap.put((int)'j', 3);
        symologyMap.put((int)'f', 5);
        symologyMap.put((int)'e', 6);
        symologyMap.put((int)'i', 7);
        symologyMap.put((int)'c', 8);
        symologyMap.put((int)'E', 9);
        symologyMap.put((int)'D', 10);
        symologyMap.put((int)'d', 11);
        symologyMap.put((int)'h', 12);
        symologyMap.put((int)'l', 13);
        symologyMap.put((int)'g', 14);
        symologyMap.put((int)'I', 15);
        symologyMap.put((int)'r', 17);
        symologyMap.put((int)'b', 19);
        symologyMap.put((int)'R', 26);
        symologyMap.put((int)'w', 27);
        symologyMap.put((int)'s', 28);
        symologyMap.put((int)'P', 30);
        symologyMap.put((int)'L', 31);
        symologyMap.put((int)'<', 32);
        symologyMap.put((int)'J', 34);
        symologyMap.put((int)'A', 35);
        symologyMap.put((int)'K', 36);
        symologyMap.put((int)'x', 37);
        symologyMap.put((int)'C', 38);
        symologyMap.put((int)'B', 39);
        symologyMap.put((int)'z', 45);
        symologyMap.put((int)'y', 48);
        symologyMap.put((int)'{', 49);
        symologyMap.put((int)'}', 50);
        symologyMap.put((int)'m', 57);
        symologyMap.put((int)'T', 90);
        symologyMap.put((int)'Q', 114);
        symologyMap.put((int)'?', 115);
        symologyMap.put((int)'H', 183);
    }

    public NautizX4ScannerImpl(Context context, DecodeCallback decodeCallback) {
        super(context, decodeCallback);
    }

    public void initialize() {
        super.initialize();
        try {
            iScanner = IScannerService.Stub.asInterface(ServiceManager.getService("ScannerService"));
            iScanner.aDecodeAPIInit();
            Thread.sleep(100);
            iScanner.aDecodeSetDecodeEnable(1);
            iScanner.aDecodeSetResultType(0);
            context.registerReceiver(scanReceiver, new IntentFilter("device.scanner.USERMSG"));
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
                iScanner.aDecodeGetResult(decodeResult);
                if (!decodeResult.toString().equals("READ_FAIL") && decodeResult.symId != 0) {
                    int symbol = decodeResult.symId;
                    int scanSymbology = symologyMap.containsKey(symbol) ? symologyMap.get(symbol) : 0;
                    decodeCallback.onDecodeComplete(decodeResult.toString(), scanSymbology, decodeResult.decodeLength, decodeResult.decodeBytesValue);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
}
