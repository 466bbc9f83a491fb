package com.dortarix.cap2dapi;

import android.content.Context;
import android.content.Intent;

/**
 * REPLACEMENT for the scanner-cap intent API of the Nautiz X8 (not served): start() sends the
 * scanner app its start action, or the action that was set, with the return method.
 */
public class ScannerIntent {
    public static final String ACTION_SCAN_START = "com.handheld.scannercap.SCAN_START";
    public static final String EXTRA_RETURN_METHOD = "com.handheld.scannercap.extra.RETURN_METHOD";

    private final Intent intent;

    private ScannerIntent(Intent intent) {
        this.intent = intent;
    }

    public void start(Context context) {
        context.sendBroadcast(intent);
    }

    public static class Builder {
        private String action = ACTION_SCAN_START;
        private int returnMethod;

        public Builder setReturnMethod(int returnMethod) {
            this.returnMethod = returnMethod;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public ScannerIntent build() {
            return new ScannerIntent(new Intent(action).putExtra(EXTRA_RETURN_METHOD, returnMethod));
        }
    }
}
