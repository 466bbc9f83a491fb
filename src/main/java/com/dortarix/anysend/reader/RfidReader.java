/*
 * Defines the reader contract the app drives: connect and disconnect, start and stop scans, send
 * numbered commands and write raw bytes, with results returned through listener callbacks. The
 * base class holds the context, a required tag listener, an optional communication listener and a
 * list of serial data receivers, and hands them to subclasses through protected getters. The
 * static factory always builds RfidReaderImpl, so callers depend only on this abstract type.
 */
package com.dortarix.anysend.reader;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dortarix.anysend.interfaces.SerialDataReceiver;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public abstract class RfidReader {
    protected final int READ_TIMEOUT = 1000;
    /**
     * Plain ArrayList, so adding the same receiver twice makes it get every reply twice, and
     * remove drops only the first match.
     */
    private List<SerialDataReceiver> mSerialDataReceiverList = new ArrayList<>();
    private Context mContext;
    private TagListener mTagListener;
    private CommunicationListener mCommunicationListener;
    public static final int COMMAND_GET_TAG_TYPES_ENABLED = 1;
    public static final int COMMAND_GET_VERSION = 2;
    public static final int COMMAND_GET_UUID = 3;

    /**
     * Source-retained IntDef, so lint flags sendCommand calls whose argument is not one of the
     * three constants; it adds nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COMMAND_GET_TAG_TYPES_ENABLED, COMMAND_GET_VERSION, COMMAND_GET_UUID})
    public @interface Command {}

    public RfidReader(@NonNull Context context, @NonNull TagListener tagListener, @Nullable CommunicationListener communicationListener) {
        mContext = context;
        mTagListener = tagListener;
        mCommunicationListener = communicationListener;
    }

    public static RfidReader create(Context context, TagListener tagListener, CommunicationListener communicationListener) {
        return new RfidReaderImpl(context, tagListener, communicationListener);
    }

    public void addSerialDataReceiver(SerialDataReceiver serialDataReceiver) {
        mSerialDataReceiverList.add(serialDataReceiver);
    }

    public void removeSerialDataReceiver(SerialDataReceiver serialDataReceiver) {
        mSerialDataReceiverList.remove(serialDataReceiver);
    }

    protected List<SerialDataReceiver> getSerialDataReceiverList() {
        return mSerialDataReceiverList;
    }

    protected TagListener getTagListener() {
        return mTagListener;
    }

    protected CommunicationListener getCommunicationListener() {
        return mCommunicationListener;
    }

    protected Context getContext() {
        return mContext;
    }

    public abstract boolean isAlive();

    public abstract boolean isScanning();

    public abstract void startScan();

    public abstract void stopScan();

    public abstract void setTagTypesEnabled(long tagTypesEnabled);

    public abstract void sendCommand(@Command int command);

    public abstract byte[] decodePayload(byte[] input);

    public abstract void connect();
    public abstract void disconnect();
    public abstract void writeRaw(byte[] payload) throws IOException;

    /**
     * onFoundTag carries a tag type, the tag's EPC bytes, an optional text list of several tags
     * and an optional bundle of flags; onNoTag reports a scan that ended without a tag.
     */
    public interface TagListener {
        void onFoundTag(int tagType, byte[] epc, String tagList, @Nullable Bundle bundle);
        void onNoTag();
    }

    public interface CommunicationListener {
        void onReaderStateChanged(boolean isReady);
        void onShowToast(String message);
        void onLedColorChanged(int color);
    }
}
