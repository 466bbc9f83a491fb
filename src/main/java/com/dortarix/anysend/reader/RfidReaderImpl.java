/*
 * Drives a serial UHF reader through the reader library: connect powers the module and enables its
 * serial link by broadcast, opens /dev/ttyMT2, registers itself for tag and error callbacks and
 * applies the stored antenna power. startScan clears or keeps the shared tag list and starts
 * background reading; tagRead fills that list and either stops at once in single-tag mode or keeps
 * streaming newly seen tags in multi-tag modes. stopScan sorts the list by signal strength and
 * reports the result to the tag listener. Replies to commands and raw writes go to every serial
 * data receiver. connect must come first, since scanning, commands and power access use the reader
 * it opens.
 */
package com.dortarix.anysend.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.dortarix.anysend.helpers.DecodeHelper;
import com.dortarix.anysend.helpers.Helper;
import com.dortarix.anysend.interfaces.SerialDataReceiver;
import com.daltavel.api.cls.AntPower;
import com.daltavel.api.cls.AntPowerConf;
import com.daltavel.api.cls.BackReadOption;
import com.daltavel.api.cls.HardwareDetails;
import com.daltavel.api.cls.ReadExceptionListener;
import com.daltavel.api.cls.ReadListener;
import com.daltavel.api.cls.Reader;
import com.daltavel.api.cls.ReaderException;
import com.daltavel.api.cls.TAGINFO;
import com.daltavel.api.cls.TagFilter_ST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RfidReaderImpl extends RfidReader implements ReadListener, ReadExceptionListener {
    private final String TAG = "serial_port_uhf_service";
    private Logger logger = XLog.tag(TAG).build();
    private Reader reader;
    /**
     * Tags gathered during a scan and possibly kept across scans; cleared by startScan when the
     * preference asks, cleared by the reset broadcast, and sorted strongest first in stopScan.
     */
    private List<TagInfoExt> taginfoList = new ArrayList<>();
    private boolean isScanning;
    private Handler handler = new Handler();
    private Runnable readerTimeout;
    /**
     * Both multi-tag flags are reread from preferences on each connect, so these initial values
     * hold only until then.
     */
    private boolean MULTI_TAG_READ = false;
    private boolean MULTI_TAG_READ_PARTIAL = true;
    private ToneGenerator mToneGenerator = null;
    private TagListResetReceiver tagListResetReceiver;
    /**
     * True until the first new tag of a scan is reported in partial mode; it decides whether the
     * prefix marker call is sent.
     */
    private boolean isFirstPartial;

    public RfidReaderImpl(Context context, TagListener tagListener, CommunicationListener communicationListener) {
        super(context, tagListener, communicationListener);
        // A reader object exists from construction, but connect replaces it and disconnect sets
        // the field to null; isAlive reports only whether the field is non-null.
        reader = new Reader();
        // If run, stops reading and reports that no tag was found; it does nothing when there is
        // no tag listener.
        readerTimeout = new Runnable() {
            @Override
            public void run() {
                if (getTagListener() != null) {
                    try {
                        reader.StopReading();
                    } catch (ReaderException e) {
                        e.printStackTrace();
                    }
                    getTagListener().onNoTag();
                }
            }
        };
    }

    /**
     * Created lazily and released on disconnect, so a volume change in preferences takes effect
     * only after a reconnect. The volume is stored as text, e.g. "90". A non-numeric value throws
     * NumberFormatException.
     */
    private ToneGenerator getToneGenerator() {
        if (mToneGenerator == null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            int volume = Integer.parseInt(sharedPref.getString("tag_found_beep_volume", "90"));
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_RING, volume);
        }
        return mToneGenerator;
    }

    @Override
    public void connect() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both flags default to false when unset.
        MULTI_TAG_READ = sharedPref.getBoolean("rfid_uhf_multitag", false);
        MULTI_TAG_READ_PARTIAL = sharedPref.getBoolean("rfid_uhf_multitag_partial", false);
        // Power and serial link are requested by broadcast first, and the one-second sleep gives
        // the module time before the port is opened; it blocks the calling thread.
        setPowerState(true);
        setUartCommEnable(true);
        SystemClock.sleep(1000);
        logger.i("Setting up connection to /dev/ttyMT2");
        reader = new Reader();
        try {
            // Listeners are attached only after init succeeds, so a failed init leaves no
            // callbacks registered.
            reader.InitReader_Notype("/dev/ttyMT2", 1);
            reader.addReadListener(this);
            reader.addReadExceptionListener(this);
            // Stored as text with default "2700"; a value that does not parse as a short throws
            // NumberFormatException, which the ReaderException catch below does not cover.
            String rfid_uhf_ant_power = sharedPref.getString("rfid_uhf_ant_power", "2700");
            setAntPower(Short.parseShort(rfid_uhf_ant_power));
            logger.i("Reader is ready");
            // Listeners receive false after a successful setup and true in the failure branch
            // below.
            if (getCommunicationListener() != null) {
                getCommunicationListener().onReaderStateChanged(false);
            }
            // The reset receiver is registered only when init succeeds, which is why disconnect
            // checks it for null.
            tagListResetReceiver = new TagListResetReceiver();
            getContext().registerReceiver(tagListResetReceiver, new IntentFilter("com.dortarix.anysend.RESET_UHF_TAGLIST"));
        } catch (ReaderException e) {
            // A null reader makes isAlive return false and makes startScan do nothing.
            reader = null;
            logger.i("Reader init failed with " + e.getMessage());
            if (getCommunicationListener() != null) {
                getCommunicationListener().onReaderStateChanged(true);
            }
        }
    }


    @Override
    public void disconnect() {
        // Undoes connect in reverse: close the port, drop the serial link and power, then
        // unregister the receiver and release the tone generator.
        if (reader != null) {
            reader.CloseReader();
            reader = null;
        }
        setUartCommEnable(false);
        setPowerState(false);
        if (tagListResetReceiver != null) {
            getContext().unregisterReceiver(tagListResetReceiver);
            tagListResetReceiver = null;
        }
        if (mToneGenerator != null) {
            mToneGenerator.release();
            mToneGenerator = null;
        }
    }

    @Override
    public void writeRaw(byte[] payload) {
        // A first byte of 80 sets the antenna power from the remaining bytes read as text: byte 80
        // followed by the characters "2500" sets read and write power to 2500.
        if (payload[0] == 80) {
            byte[] tempPower = new byte[payload.length - 1];
            System.arraycopy(payload, 1, tempPower, 0, tempPower.length);
            String rfid_uhf_ant_power = new String(tempPower);
            Log.i(TAG, "writeRaw: set ant to " + rfid_uhf_ant_power);
            try {
                setAntPower(Short.parseShort(rfid_uhf_ant_power));
                // The empty reply acknowledges success, a ReaderException and power text that is
                // no short alike, so the sender cannot tell them apart.
                sendBackData(new byte[0]);
            } catch (ReaderException | NumberFormatException e) {
                e.printStackTrace();
                sendBackData(new byte[0]);
            }
        } else if (payload[0] == 81) {
            AntPowerConf powerConf = new AntPowerConf();
            try {
                reader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
            } catch (ReaderException e) {
                e.printStackTrace();
            }
            String rfid_uhf_ant_power = powerConf.Powers[0].readPower + "/" + powerConf.Powers[0].writePower;
            sendBackData(rfid_uhf_ant_power.getBytes());
        }
    }

    /**
     * Reads the whole power table first so only its first entry is replaced, with antenna 1 at the
     * same read and write power, then writes the table back.
     */
    private void setAntPower(short power) throws ReaderException {
        // With no reader it shows a toast and returns normally, so callers see no exception.
        if (reader == null) {
            Log.e(TAG, "setAntPower: reader was NULL");
            getCommunicationListener().onShowToast("Error setting power. Connection to reader was lost");
            return;
        }
        Log.i(TAG, "setAntPower: set to " + power);
        AntPowerConf powerConf = new AntPowerConf();
        reader.ParamGet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
        AntPower antPower = new AntPower();
        antPower.antid = 1;
        antPower.readPower = power;
        antPower.writePower = power;
        powerConf.Powers[0] = antPower;
        reader.ParamSet(Reader.Mtr_Param.MTR_PARAM_RF_ANTPOWER, powerConf);
    }

    @Override
    public boolean isAlive() {
        return reader != null;
    }

    @Override
    public boolean isScanning() {
        return isScanning;
    }

    @Override
    public void startScan() {
        if (reader != null) {
            // Reset on each scan so partial multi-tag mode sends its prefix marker before the
            // first new tag.
            isFirstPartial = true;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Defaults to true; when false, tags from earlier scans stay in the list and, in
            // multi-tag mode, are not reported again as new.
            boolean clearList = sharedPref.getBoolean("rfid_uhf_clear_list_on_start", true);
            if (clearList) {
                taginfoList.clear();
                Log.i(TAG, "taginfoList cleared in startScan - new size: " + taginfoList.size());
            }
            // Reads on antenna 1 only, with a read duration of 200 and no interval; the library
            // then delivers tags through tagRead.
            BackReadOption m_BROption = new BackReadOption();
            int antcnt = 1;
            int ants[] = new int[antcnt];
            ants[0] = 1;
            m_BROption.IsFastRead = false;
            m_BROption.ReadDuration = 200;
            m_BROption.ReadInterval = 0;
            // Set before StartReading so that stopScan, called from tagRead in single-tag mode,
            // sees an active scan; cleared again if starting fails.
            isScanning = true;
            try {
                reader.StartReading(ants, antcnt, m_BROption);
            } catch (ReaderException e) {
                e.printStackTrace();
                isScanning = false;
            }
            Log.i(TAG, "startScan for " + m_BROption.ReadDuration);
        }
    }

    @Override
    public void stopScan() {
        // Acts only once per scan: the flag is cleared first, so a second call, such as from
        // tagRead after a manual stop, does nothing.
        if (isScanning) {
            isScanning = false;
            try {
                reader.StopReading();
            } catch (ReaderException e) {
                e.printStackTrace();
            }
            // Sorts strongest first by comparing o2 with o1: RSSI -40 and -60 end up in that
            // order, so index 0 holds the strongest tag.
            Collections.sort(taginfoList, new Comparator<TagInfoExt>() {
                @Override
                public int compare(TagInfoExt o1, TagInfoExt o2) {
                    return Integer.valueOf(o2.RSSI()).compareTo(o1.RSSI());
                }
            });
            if (getTagListener() != null) {
                if (taginfoList.size() > 0) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // A separator value of 0 means tags are joined with nothing between them.
                    char sep = Helper.getSeparatorValue(sharedPref.getString("rfid_uhf_tag_separator", "comma"));
                    if (MULTI_TAG_READ) {
                        // In partial mode the tags were already sent from tagRead, so only two
                        // markers follow: a suffix call, then a terminator call, each with empty
                        // EPC and empty text.
                        if (MULTI_TAG_READ_PARTIAL) {
                            Bundle b = new Bundle();
                            b.putBoolean("ongoing_scan", true);
                            b.putBoolean("send_suffix", true);
                            getTagListener().onFoundTag(0, new byte[0], "", b);
                            Bundle b2 = new Bundle();
                            b2.putBoolean("ongoing_scan", true);
                            b2.putBoolean("send_terminator", true);
                            getTagListener().onFoundTag(0, new byte[0], "", b2);
                        } else {
                            // Duplicate EPCs are dropped by their hex text, keeping the first and
                            // strongest one; tags AA and BB with a comma build "AA,BB," and the
                            // trailing separator is cut to give "AA,BB".
                            List<String> tagList = new ArrayList<>();
                            StringBuilder returnList = new StringBuilder();
                            for (int i = 0; i < taginfoList.size(); i++) {
                                String tag = DecodeHelper.bytesToHex(taginfoList.get(i).EpcId());
                                if (!tagList.contains(tag)) {
                                    tagList.add(tag);
                                    returnList.append(tag);
                                    if (sep != 0) {
                                        returnList.append(sep);
                                    }
                                }
                            }
                            if (returnList.length() > 0 && sep != 0) {
                                returnList = new StringBuilder(returnList.substring(0, returnList.length() - 1));
                            }
                            Log.i(TAG, "tagRead: returnList=" + returnList);
                            // The strongest tag's EPC is passed along with the joined text.
                            getTagListener().onFoundTag(0, taginfoList.get(0).EpcId(), returnList.toString(), null);
                        }
                    } else {
                        // Single-tag mode reports only the strongest EPC, with no text list.
                        getTagListener().onFoundTag(0, taginfoList.get(0).EpcId(), null, null);
                    }
                } else {
                    // An empty list at the end of a scan is reported as no tag.
                    getTagListener().onNoTag();
                }
            }
        }
    }

    @Override
    public void setTagTypesEnabled(long tagTypesEnabled) {
        // The argument is ignored; receivers get only an empty acknowledgement.
        sendBackData(new byte[0]);
    }

    /**
     * Delivers the same array to each registered receiver in registration order, with its length
     * as the count; an empty array serves as a bare acknowledgement.
     */
    private void sendBackData(byte[] data) {
        for (SerialDataReceiver serialDataReceiver: getSerialDataReceiverList()) {
            serialDataReceiver.onDataReceived(data, data.length);
        }
    }

    @Override
    public void sendCommand(int command) {
        // Each handled command answers through sendBackData; a number outside the three cases gets
        // no reply.
        switch (command) {
            case COMMAND_GET_TAG_TYPES_ENABLED:
                TagFilter_ST tags = new TagFilter_ST();
                try {
                    // The filter is read only for logging; the reply is empty whatever it holds.
                    reader.ParamGet(Reader.Mtr_Param.MTR_PARAM_TAG_FILTER, tags);
                } catch (ReaderException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "COMMAND_GET_TAG_TYPES_ENABLED: TagFilter_ST[bank=" + tags.bank
                        + ", stbitaddr=" + tags.stbitaddr
                        + ", flen=" + tags.flen
                        + ", isInvert=" + tags.isInvert
                        + ", fdata=" + DecodeHelper.bytesToHex(tags.fdata) + "]");
                sendBackData(new byte[0]);
                break;
            case COMMAND_GET_VERSION:
                HardwareDetails details = new HardwareDetails();
                try {
                    reader.GetHardwareDetails(details);
                } catch (ReaderException e) {
                    e.printStackTrace();
                }
                // Replies with the module text, or "I/O N/A" when no module was filled in.
                String version = (details != null && details.module != null) ? details.module.toString() : "I/O N/A";
                sendBackData(version.getBytes());
                break;
            case COMMAND_GET_UUID:
                // No identifier is read from the hardware; the reply is always the text "N/A".
                String uuid = "N/A";
                sendBackData(uuid.getBytes());
                break;
        }
    }

    @Override
    public byte[] decodePayload(byte[] input) {
        // Payloads need no decoding here, so the input array itself is returned.
        return input;
    }

    /**
     * Asks another component, by broadcast, to switch the module's power mode: the UHF mode when
     * on, standby when off. No reply is awaited; connect sleeps after this call before opening the
     * port.
     */
    private void setPowerState(boolean isOn) {
        Intent intent = new Intent(EmshConstant.Action.INTENT_EMSH_REQUEST);
        intent.putExtra(EmshConstant.IntentExtra.EXTRA_COMMAND, EmshConstant.Command.CMD_REQUEST_SET_POWER_MODE);
        if (isOn)
            intent.putExtra(EmshConstant.IntentExtra.EXTRA_PARAM_1, EmshConstant.EmshBatteryPowerMode.EMSH_PWR_MODE_DSG_UHF);
        else
            intent.putExtra(EmshConstant.IntentExtra.EXTRA_PARAM_1, EmshConstant.EmshBatteryPowerMode.EMSH_PWR_MODE_STANDBY);
        getContext().sendBroadcast(intent);
        Log.d(TAG, "Set UHF module power state to " + (isOn ? "POWER_ON" : "POWER_OFF"));
    }

    /**
     * Sends 1 or 0 as the first parameter; like setPowerState it returns without waiting for the
     * request to take effect.
     */
    private void setUartCommEnable(boolean isEnable) {
        Intent intent = new Intent(EmshConstant.Action.INTENT_EMSH_REQUEST);
        intent.putExtra(EmshConstant.IntentExtra.EXTRA_COMMAND, EmshConstant.Command.CMD_REQUEST_ENABLE_UHF_COMM);
        intent.putExtra(EmshConstant.IntentExtra.EXTRA_PARAM_1, isEnable ? 1 : 0);
        getContext().sendBroadcast(intent);
        Log.d(TAG, (isEnable ? "Enable" : "Disable") + " UHF module communication.");
    }

    /**
     * Called by the reader library with each batch of tags seen while reading.
     */
    @Override
    public void tagRead(Reader reader, TAGINFO[] taginfos) {
        // Multi-tag mode keeps reading and takes only tags whose EPC is not yet in the list,
        // compared through TagInfoExt.equals; without partial mode, new tags are only collected
        // for stopScan to report.
        if (MULTI_TAG_READ) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            List<TagInfoExt> newTaginfoList = new ArrayList<>();
            for (TAGINFO tag : taginfos) {
                TagInfoExt tagInfoExt = new TagInfoExt(tag);
                if (!taginfoList.contains(tagInfoExt)) {
                    newTaginfoList.add(tagInfoExt);
                    taginfoList.add(tagInfoExt);
                }
            }
            // A 100 ms beep sounds once per batch that holds at least one new tag.
            if (newTaginfoList.size() > 0) {
                // Send beep signal
                getToneGenerator().startTone(ToneGenerator.TONE_PROP_ACK, 100);
                // Partial mode streams tags as they are found: a first batch with tags A and B
                // sends a prefix marker call, then the text "A,B"; a later batch with C sends
                // ",C", so the pieces joined by the listener read "A,B,C".
                if (MULTI_TAG_READ_PARTIAL) {
                    StringBuilder returnList = new StringBuilder();
                    for (TagInfoExt tag : newTaginfoList) {
                        if (isFirstPartial) {
                            Bundle b = new Bundle();
                            b.putBoolean("ongoing_scan", true);
                            b.putBoolean("send_prefix", true);
                            getTagListener().onFoundTag(0, new byte[0], "", b);
                            returnList.append(DecodeHelper.bytesToHex(tag.EpcId()));
                            isFirstPartial = false;
                        } else {
                            char sep = Helper.getSeparatorValue(sharedPref.getString("rfid_uhf_tag_separator", "comma"));
                            if (sep != 0) {
                                returnList.append(sep);
                            }
                            returnList.append(DecodeHelper.bytesToHex(tag.EpcId()));
                        }
                    }
                    Bundle b = new Bundle();
                    b.putBoolean("ongoing_scan", true);
                    getTagListener().onFoundTag(0, newTaginfoList.get(0).EpcId(), returnList.toString(), b);
                }
            }
        } else {
            // Single-tag mode adds the whole batch without deduplication and ends the scan at
            // once, so stopScan reports the strongest tag of this batch or of any tags kept from
            // earlier scans.
            for (TAGINFO tag : taginfos) {
                TagInfoExt tagInfoExt = new TagInfoExt(tag);
                taginfoList.add(tagInfoExt);
            }
            stopScan();
        }
    }

    /**
     * Builds a one-line dump of every TAGINFO field, with byte arrays in hex, for logging.
     */
    private String getTagString(TAGINFO tag) {
        return "Reader.TAGINFO[" +
                    "ANT = " + tag.AntennaID +
                    ", CRC = " + DecodeHelper.bytesToHex(tag.CRC) +
                    ", EMD = " + DecodeHelper.bytesToHex(tag.EmbededData) +
                    ", EML = " + tag.EmbededDatalen +
                    ", EPC = " + DecodeHelper.bytesToHex(tag.EpcId) +
                    ", EPL = " + tag.Epclen +
                    ", FRQ = " + tag.Frequency +
                    ", PC = " + DecodeHelper.bytesToHex(tag.PC) +
                    ", PT = " + tag.protocol +
                    ", PHA = " + tag.Phase +
                    ", RDC = " + tag.ReadCnt +
                    ", RES = " + DecodeHelper.bytesToHex(tag.Res) +
                    ", RSI = " + tag.RSSI +
                    ", TSP = " + tag.TimeStamp +
                "]";
    }

    /**
     * Reader errors are shown as a toast and reported to the tag listener as no tag; isScanning is
     * left unchanged, so a later stopScan still runs.
     */
    @Override
    public void tagReadException(Reader reader, Reader.READER_ERR reader_err) {
        Log.w(TAG, "tagReadException: " + reader_err.toString());
        getCommunicationListener().onShowToast("Reader error: " + reader_err.toString());
        getTagListener().onNoTag();
    }

    /**
     * Registered in connect for the reset action; clearing the list lets tags seen earlier count
     * as new again in multi-tag mode.
     */
    public class TagListResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("TagListResetReceiver", "onReceive: " + intent.getAction());
            if ("com.dortarix.anysend.RESET_UHF_TAGLIST".equals(intent.getAction())) {
                taginfoList.clear();
                Log.i(TAG, "taginfoList cleared in TagListResetReceiver - new size: " + taginfoList.size());
            }
        }
    }

    /**
     * Names used by the request broadcasts: the action, the extra keys "cmd" and "arg1", the
     * command strings and the power-mode values sent as the first parameter.
     */
    private static class EmshConstant {
        public static class EmshBatteryPowerMode {
            public static final int EMSH_PWR_MODE_STANDBY			= 0;
            public static final int EMSH_PWR_MODE_DSG_PDA			= 0x01;
            public static final int EMSH_PWR_MODE_DSG_UHF			= 0x02;
            public static final int EMSH_PWR_MODE_CHG_GENERAL		= 0x03;
            public static final int EMSH_PWR_MODE_CHG_QUICK		= 0x04;
            public static final int EMSH_PWR_MODE_CHG_FULL		= 0x05;
            public static final int EMSH_PWR_MODE_ABN_TEMPERATURE = 0x06;
            public static final int EMSH_PWR_MODE_BATTERY_LOW		= 0x07;
            public static final int EMSH_PWR_MODE_BATTERY_ERROR	= 0x11;
        }
        public static class Command {
            public static final String CMD_REFRESH_EMSH_STATUS = "emsh.REFRESH_BATTERY_STATUS";
            public static final String CMD_REQUEST_ENABLE_EMSH_SVC = "emsh.REQUEST_ENABLE_EMSH_SERVICE";
            public static final String CMD_REQUEST_SET_POWER_MODE = "emsh.REQUEST_SET_POWER_MODE";
            public static final String CMD_REQUEST_ENABLE_UHF_COMM = "emsh.REQUEST_ENABLE_UHF_COMM";
            public static final String CMD_REQUEST_ENABLE_UART2_COMM = "emsh.REQUEST_ENABLE_UART2_COMM";
            public static final String CMD_REQUEST_ENABLE_UART3_COMM = "emsh.REQUEST_ENABLE_UART3_COMM";
        }
        public static class IntentExtra {
            public static final String EXTRA_COMMAND = "cmd";
            public static final String EXTRA_PARAM_1 = "arg1";
            public static final String EXTRA_PARAM_2 = "arg2";
        }
        public static class Action {
            public static final String INTENT_EMSH_BROADCAST = "android.intent.extra.EMSH_STATUS";
            public static final String INTENT_EMSH_REQUEST = "android.intent.extra.EMSH_REQUEST";
        }
    }
}
