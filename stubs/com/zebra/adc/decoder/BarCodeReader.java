/*
 * Everything is accepted and dropped: Parameters.set keeps nothing, setParameter returns 0
 * regardless, and callbacks are not kept.
 */
package com.zebra.adc.decoder;

import android.content.Context;

/**
 * STAND-IN for the Algiz RT7's barcode decoder SDK, whose native libraries only that device has.
 * No decoder here: no decode ever completes.
 */
public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface ErrorCallback {
        void onError(int error, BarCodeReader reader);
    }

    public static class Parameters {
        public void set(String key, String value) {
        }
    }

    private Parameters cameraParameters = new Parameters();

    public static BarCodeReader open(int readerId, Context context) {
        return new BarCodeReader();
    }

    public void setDecodeCallback(DecodeCallback callback) {
    }

    public void setErrorCallback(ErrorCallback callback) {
    }

    public int setParameter(int param, int value) {
        return 0;
    }

    public Parameters getParameters() {
        return cameraParameters;
    }

    public void setParameters(Parameters params) {
        cameraParameters = params;
    }

    public void startDecode() {
    }

    public void stopDecode() {
    }

    public void release() {
    }
}
