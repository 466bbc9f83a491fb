/*
 * Runs as an Android service that drives an RFID reader, and optionally a barcode scanner, and
 * delivers each read as text. The text is shaped by shared preferences (offset, length, prefix,
 * suffix, terminator) and sent by the method chosen in preferences: injected key events, a
 * scan-context broadcast, the clipboard or a result broadcast. onStartCommand loads the settings,
 * connects the reader, queues the first scan and registers three receivers. The reader's callbacks
 * then queue the next scan on handler, so scanning loops while RFID_STATE is true. Toasts, LED
 * colors and clipboard writes go as messages to feedbackHandler, which runs on the main looper.
 */
package com.dortarix.anysend.services;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.dortarix.anysend.BuildConfig;
import com.dortarix.anysend.R;
import com.dortarix.anysend.activities.SettingsActivity;
import com.dortarix.anysend.helpers.Consts;
import com.dortarix.anysend.helpers.DecodeHelper;
import com.dortarix.anysend.helpers.Helper;
import com.dortarix.anysend.helpers.Twn4;
import com.dortarix.anysend.helpers.ViewHelper;
import com.dortarix.anysend.reader.RfidReader;
import com.dortarix.common.scanner.Scanner;
import com.dortarix.common.scanner.Symbology;
import com.dortarix.common.scanner.callback.DecodeCallback;

/**
 * Gets tag results (onFoundTag, onNoTag) and reader status (onReaderStateChanged,
 * onLedColorChanged, onShowToast) from the RfidReader it creates and passes itself to as both
 * listeners.
 */
public class RfidService extends Service implements RfidReader.TagListener, RfidReader.CommunicationListener {


    private final String TAG = "serial_port_service";
    Logger logger = XLog.tag(TAG).build();

    /**
     * Despite its name, this is the id of the timeout notification in setTimeoutError, not a
     * duration.
     */
    private final int NOTIFICATION_TIMEOUT = 500;

    /**
     * Message codes for feedbackHandler; obj holds the toast text, the LED color, or an Object[]
     * of device and text for the clipboard.
     */
    private final int COMMAND_TOAST = 1;
    private final int COMMAND_LED = 2;
    private final int COMMAND_CLIPBOARD = 3;

    /**
     * Delays in milliseconds before the next scan is queued: SCAN_DELAY after a read with no tag,
     * SCAN_DELAY_AFTER_SCAN after a tag was found. SCAN_DELAY is also used for the blocking sleeps
     * at startup and on screen-on.
     */
    private final int SCAN_DELAY = 200;
    private final int SCAN_DELAY_AFTER_SCAN = 1000;

    /**
     * Whether scanning should keep going. scanNextTag stops the loop when this is false, and it is
     * set from the "device" extra of the start intent or of a SET_STATE broadcast.
     */
    private boolean RFID_STATE = BuildConfig.DEFAULT_RFID_STATE;
    private boolean RFID_SHOW_TOAST = true;
    private boolean PLAY_ACK_TONE = true;
    /**
     * RFID_TRIGGER stops onStartCommand from starting a scan by itself. RFID_ONCE ends the loop
     * after the next found tag. RFID_TRIGGER_MODE is compared with Consts.TRIGGER_MODE_HOLD and
     * TRIGGER_MODE_PRESS.
     */
    private boolean RFID_TRIGGER = false;
    private boolean RFID_ONCE = false;
    private int RFID_TRIGGER_MODE = 0;
    /**
     * False while onStartCommand runs, and isScanning reports true during that time.
     */
    private boolean startupCompleted = false;

    private ToneGenerator mToneGenerator;

    private RfidReader reader;
    private ChangeStateReceiver mChangeStateReceiver;
    private ButtonStateReceiver mButtonStateReceiver;
    private ScreenStateReceiver mScreenStateReceiver;

    /**
     * Removes any pending copy of itself so only one scan is ever queued. It also removes a
     * pending LED reset so a white switch cannot overwrite the red "searching" color. The scan's
     * result comes back through onFoundTag or onNoTag, which queue the next run.
     */
    private Runnable runScanCommand = new Runnable() {
        public void run() {
            handler.removeCallbacks(runScanCommand);
            handler.removeCallbacks(ledSwitchRunnable);
            feedbackHandler.obtainMessage(COMMAND_LED, Color.RED).sendToTarget();
            logger.d("send SearchTag command");
            reader.startScan();
        }
    };

    /**
     * Posted 1100 ms after a found tag so the green LED falls back to white.
     */
    private Runnable ledSwitchRunnable = new Runnable() {
        public void run() {
            feedbackHandler.obtainMessage(COMMAND_LED, Color.WHITE).sendToTarget();
        }
    };

    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * service; it carries runScanCommand and ledSwitchRunnable.
     */
    Handler handler = new Handler();

    /**
     * Both are read from preferences on each onStartCommand and shown as ON/OFF in the foreground
     * notification text.
     */
    private boolean RFID_ENABLED = true;
    private boolean SCANNER_ENABLED = true;

    /**
     * When false, COMMAND_LED messages are dropped, so no overlay is created or updated.
     */
    private boolean LED_ENABLED = true;

    private String startupText = null;

    /**
     * The overlay is created lazily by the first LED message. currentLedColor keeps the last color
     * applied, which ChangeStateReceiver.setState reads so a green "found" color is not
     * overwritten.
     */
    private ViewHelper.LedView ledView;
    private int currentLedColor;
    /**
     * Bound to the main looper, so toasts, the overlay view and clipboard writes run on the UI
     * thread whichever thread the reader callbacks arrive on.
     */
    Handler feedbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMMAND_TOAST) {
                String text = (String) msg.obj;
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(RfidService.this, text, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == COMMAND_LED && LED_ENABLED) {
                // obtainMessage boxed the int color into an Integer, and this cast unboxes it.
                int color = (int) msg.obj;
                if (ledView == null) {
                    ledView = ViewHelper.createLedView(RfidService.this);
                }
                ledView.setLedColor(color);
                currentLedColor = color;
            } else if (msg.what == COMMAND_CLIPBOARD) {
                Object[] objects = (Object[]) msg.obj;
                // Passes correctThread = true so the clipboard is written here instead of being
                // posted back to this handler again.
                handleResultWithClipboard((int) objects[0], (String) objects[1], true);
            }
        }
    };

    private Scanner scanner;

    /**
     * Returned from onBind so clients in the same process can reach the service and call
     * isScanning, stopScan or getReader.
     */
    private final LocalBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public RfidService getService() {
            return RfidService.this;
        }
    }

    /**
     * Created on first use, on the ring stream at volume 90, and released in onDestroy.
     */
    private ToneGenerator getToneGenerator() {
        if (mToneGenerator == null) {
            mToneGenerator = new ToneGenerator(AudioManager.STREAM_RING, 90);
        }
        return mToneGenerator;
    }

    /**
     * Builds the ongoing notification text, for example "UHF-RFID: ON, Scanner: OFF, " followed by
     * the notification_text string. The reader-specific label is used only once a reader exists;
     * otherwise the label stays "RFID". Tapping the notification opens SettingsActivity.
     */
    private Notification createNotification(int icon) {
        String processed_text = "RFID";
        if (reader != null) {
            if (BuildConfig.RFID_READER.equals("LfReader")) processed_text = "LF-RFID";
            else if (BuildConfig.RFID_READER.equals("UhfReader"))
                processed_text = "UHF-RFID";
        }
        processed_text += ": " + ((RFID_ENABLED) ? "ON" : "OFF") + ", ";
        processed_text += "Scanner: " + ((SCANNER_ENABLED) ? "ON" : "OFF") + ", ";

        processed_text += getString(R.string.notification_text);


        Intent notificationIntent = new Intent(this, SettingsActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());

        @SuppressWarnings("deprecation")
        Notification notification = notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText(processed_text).setSmallIcon(icon)
                .setWhen(0).setOngoing(true).setContentIntent(contentIntent)
                .build();

        return notification;
    }

    /**
     * The reader exists only if RFID was enabled at start, so the disconnect is guarded by the
     * same flag.
     */
    @Override
    public void onDestroy() {
        logger.w("onDestroy Service");

        if (RFID_ENABLED)
            reader.disconnect();

        // Sends value 1 for KEYCODE_F11, the counterpart of the value 0 sent when the scanner is
        // set up in onStartCommand.
        if (SCANNER_ENABLED)
            scanKeySet(KeyEvent.KEYCODE_F11, 1);
        if (scanner != null)
            scanner.release();
        if (mToneGenerator != null)
            mToneGenerator.release();

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_toasts", false)) {
            Toast.makeText(this, R.string.service_is_stopped, Toast.LENGTH_SHORT).show();
        }

        // pending rescans and LED changes would otherwise scan again and bring the LED back
        handler.removeCallbacksAndMessages(null);
        feedbackHandler.removeCallbacksAndMessages(null);
        ViewHelper.removeView(this, ledView);

        // the receivers are only registered when the RFID reader was set up
        if (mChangeStateReceiver != null)
            unregisterReceiver(mChangeStateReceiver);
        if (mButtonStateReceiver != null)
            unregisterReceiver(mButtonStateReceiver);
        if (mScreenStateReceiver != null)
            unregisterReceiver(mScreenStateReceiver);

        super.onDestroy();
    }

    /**
     * Fire-and-forget broadcast of a scan-key setting with KEYCODE and value extras; nothing in
     * this service receives it.
     */
    public void scanKeySet(int KeyCode, int Value) {
        Intent setSettingIntent = new Intent("android.intent.action.scankeyConfig");
        setSettingIntent.putExtra("KEYCODE", KeyCode);
        setSettingIntent.putExtra("value", Value);
        sendBroadcast(setSettingIntent);
    }

    /**
     * The extra "ongoing_scan" marks one part of a multi-part delivery. Such parts get no LED or
     * toast feedback and no formatting. Instead, the extras send_prefix, send_suffix and
     * send_terminator choose which single piece is emitted.
     */
    @Override
    public void onFoundTag(int tagType, byte[] id, String data, Bundle extras) {
        if (!RFID_ENABLED) return;

        logger.i("onFoundTag: Found tag with type " + Twn4.TagType.namedMap.get(tagType) + " (" + tagType + ") and ID (" + id.length + " bytes): " + (DecodeHelper.bytesToHex(id)));
        boolean ongoing = extras != null && extras.getBoolean("ongoing_scan", false);

        if (!ongoing) {
            feedbackHandler.obtainMessage(COMMAND_LED, Color.GREEN).sendToTarget();
            handler.postDelayed(ledSwitchRunnable, 1100);

            if (RFID_SHOW_TOAST && id.length > 0) {
                Message message = feedbackHandler.obtainMessage(COMMAND_TOAST, String.format("Type: %s\nID: %s", Twn4.TagType.namedMap.get(tagType), DecodeHelper.bytesToHex(id)));
                message.sendToTarget();
            }
        }

        // The text defaults to the hex form of the tag id; a non-null data string from the reader
        // replaces it.
        String dataString = DecodeHelper.bytesToHex(id);

        if (data != null) {
            dataString = data;
        }

        String stringWithoutSeparator = dataString;
        String stringWithSeparator = stringWithoutSeparator;

        if (!ongoing) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String prefix = prefs.getString("data_prefix", "");
            String suffix = prefs.getString("data_suffix", "");

            // Both values are stored as strings, so a non-numeric value throws
            // NumberFormatException. A length of 0 means no limit.
            int offset = Integer.parseInt(prefs.getString("data_offset", "0"));
            int limit = Integer.parseInt(prefs.getString("data_length", "0"));

            String processed_dataString = dataString;

            // Example: "0A1B2C3D4E" with offset 2 and length 4 becomes "1B2C3D4E" and then "1B2C".
            // If the text is not longer than the offset, such as "AB" with offset 5, the offset is
            // skipped and the whole text is kept.
            if (processed_dataString.length() > offset) {
                processed_dataString = processed_dataString.substring(offset);
            }

            if (limit != 0 && processed_dataString.length() > limit) {
                processed_dataString = processed_dataString.substring(0, limit);
            }

            // With prefix "<" and suffix ">" this gives "<1B2C>". Only stringWithSeparator gets
            // the terminator, so each delivery method can choose which form it sends.
            stringWithoutSeparator = prefix + processed_dataString + suffix;
            stringWithSeparator = stringWithoutSeparator;

            // A separator value of 0 means nothing is appended.
            char separator = Helper.getSeparatorValue(prefs.getString("data_terminator", "enter"));
            if (separator != 0) {
                stringWithSeparator += separator;
            }
        } else {
            // extras cannot be null here, because ongoing is only true when extras is non-null.
            // These checks run in order, so if more than one flag is set, the later one decides
            // the output.
            if (extras.getBoolean("send_prefix", false)) {
                String prefix = PreferenceManager.getDefaultSharedPreferences(this).getString("data_prefix", "");
                stringWithSeparator = prefix;
                stringWithoutSeparator = prefix;
            }

            if (extras.getBoolean("send_suffix", false)) {
                String suffix = PreferenceManager.getDefaultSharedPreferences(this).getString("data_suffix", "");
                stringWithSeparator = suffix;
                stringWithoutSeparator = suffix;
            }

            if (extras.getBoolean("send_terminator", false)) {
                char separator = Helper.getSeparatorValue(PreferenceManager.getDefaultSharedPreferences(this).getString("data_terminator", "enter"));
                if (separator != 0) {
                    stringWithSeparator = "" + separator;
                }
                stringWithoutSeparator = "";
            }
        }

        // Empty text is not delivered, but the next scan is still scheduled below.
        if (!TextUtils.isEmpty(stringWithSeparator)) {
            handleResult(Consts.DEVICE_RFID, tagType, Twn4.TagType.namedMap.get(tagType), stringWithSeparator.getBytes(), stringWithSeparator, stringWithoutSeparator, extras);
        }

        scanNextTag(true, ongoing);
    }

    @Override
    public void onNoTag() {
        logger.d("onNoTag: No tag found!");
        scanNextTag(false, false);
    }

    /**
     * Decides whether another scan is queued. Nothing is queued when RFID_STATE is false. In once
     * mode a found tag ends the loop, but RFID_ONCE is only cleared on a final, non-ongoing part,
     * so the later parts of one scan do not end the mode early. Otherwise a scan is queued after a
     * found tag, or after a miss unless the trigger mode is PRESS. In PRESS mode a miss therefore
     * ends the loop, while once mode in other trigger modes keeps polling every 200 ms until a tag
     * is found.
     */
    private void scanNextTag(boolean found, boolean isOngoing) {
        if (!RFID_STATE) return;

        if (RFID_ONCE && found) {
            if (!isOngoing) {
                RFID_ONCE = false;
            }
        } else if (found || RFID_TRIGGER_MODE != Consts.TRIGGER_MODE_PRESS) {
            int delay = found ? SCAN_DELAY_AFTER_SCAN : SCAN_DELAY;

            logger.i("will scan again in " + delay + " ms");
            handler.postDelayed(runScanCommand, delay);
        }
    }

    /**
     * Plays the acknowledgment tone, then chooses the preference key by device: rfid_method for
     * RFID, scanner_method for the scanner. If the stored value matches none of the four methods,
     * or is unset, only the tone is played. keyboard and paste send the text with the terminator;
     * clipboard and broadcast send it without.
     */
    private void handleResult(int scanner, int type, String typeName, byte[] data_b, String data, String stringWithoutSeparator, Bundle extras) {
        if (PLAY_ACK_TONE) {
            getToneGenerator().startTone(ToneGenerator.TONE_PROP_ACK, 100);
        }

        String method = null;

        if (scanner == Consts.DEVICE_RFID)
            method = "rfid_method";
        if (scanner == Consts.DEVICE_SCANNER)
            method = "scanner_method";

        if (method != null) {
            String sendMethod = PreferenceManager.getDefaultSharedPreferences(this).getString(method, null);
            logger.i("Will handle " + data + " with " + sendMethod + " for " + scanner);

            if ("keyboard".equals(sendMethod)) {
                handleResultWithKeyevents(scanner, type, typeName, data_b, data);
            } else if ("paste".equals(sendMethod)) {
                sendScanText(data);
            } else if ("clipboard".equals(sendMethod)) {
                handleResultWithClipboard(scanner, stringWithoutSeparator);
            } else if ("broadcast".equals(sendMethod)) {
                handleResultAsBroadcast(scanner, type, typeName, stringWithoutSeparator.getBytes(), stringWithoutSeparator, extras);
            }
        }
    }

    private void handleResultWithKeyevents(final int scanner, final int type, final String typeName, final byte[] data, final String stringWithSeparator) {

        // key events are injected off the main thread, so restart on a separate thread if needed
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.i(TAG, "handleResultWithKeyevents: we are running on the main looper. Restart in new thread");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    handleResultWithKeyevents(scanner, type, typeName, data, stringWithSeparator);
                }
            }).start();

        } else {
            // Injecting key events needs INJECT_EVENTS; without it the text is only logged as
            // undeliverable.
            if (ContextCompat.checkSelfPermission(this, "android.permission.INJECT_EVENTS") == PackageManager.PERMISSION_DENIED) {
                logger.w("handleResultWithKeyevents: can't send via Instrumentation/KeyEvents because the INJECT_EVENTS permission is missing");
            } else {
                KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                char[] data_c = stringWithSeparator.toCharArray();

                // getEvents returns null when some character has no key sequence on the virtual
                // keyboard map, and in that case nothing is typed.
                KeyEvent[] events = keyCharacterMap.getEvents(data_c);

                Instrumentation inst = new Instrumentation();

                if (events != null) {
                    for (KeyEvent event : events) {
                        // sendKeySync blocks until each event is handled, so the events are typed
                        // in order.
                        inst.sendKeySync(event);
                    }
                } else {
                    logger.i("handleResultWithKeyevents: Unable to convert [" + stringWithSeparator + "] to KeyEvents");
                }
            }
        }
    }

    /**
     * Needs either of the two cross-user permissions. It then broadcasts the text, terminator
     * included, in the "Scan_context" extra of the scan-context action.
     */
    @SuppressLint("WrongConstant")
    public void sendScanText(String stringWithSeparator) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.INTERACT_ACROSS_USERS_FULL") == PackageManager.PERMISSION_DENIED
                && ContextCompat.checkSelfPermission(this, "android.permission.INTERACT_ACROSS_USERS") == PackageManager.PERMISSION_DENIED) {
            logger.w("handleResultWithKeyevents: can't send via IScancontext because INTERACT_ACROSS_USERS_FULL or INTERACT_ACROSS_USERS permission is missing");
        } else {
            Intent intent = new Intent();
            intent.setAction("com.iData.Scancontext");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Scan_context", stringWithSeparator);
            getApplicationContext().sendBroadcast(intent);
        }
    }

    private void handleResultWithClipboard(final int scanner, final String data) {
        handleResultWithClipboard(scanner, data, false);
    }

    /**
     * Called off the main thread with correctThread false, it posts the device and text to
     * feedbackHandler. The handler calls back with true on the main thread, which then sets the
     * plain-text clip. The device value is only passed along.
     */
    private void handleResultWithClipboard(final int scanner, final String data, boolean correctThread) {
        logger.i("handleResultWithClipboard: correctThread = " + correctThread);

        if (!correctThread) {
            logger.i("Calling clipboardHandler");
            Object[] objects = new Object[2];
            objects[0] = scanner;
            objects[1] = data;

            //switch from the executor-thread to the ui-thread so we can copy stuff to the clipboard
            Message message = feedbackHandler.obtainMessage(COMMAND_CLIPBOARD, objects);
            message.sendToTarget();
        } else {
            logger.i("set " + data + " to the clipboard as plain text");
            ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            if (manager == null) return;

            manager.setPrimaryClip(ClipData.newPlainText("rfid data", data));
        }
    }

    /**
     * The RESULT broadcast carries device, type, type_name, string and data extras. The reader's
     * extras bundle, including flags such as ongoing_scan, is merged in last, so any key it shares
     * with these replaces the value set here. Scanner results pass null extras.
     */
    private void handleResultAsBroadcast(final int scanner, final int type, final String typeName, final byte[] data_b, final String stringWithSeparator, final Bundle extras) {
        Intent intent = new Intent();
        intent.setAction("com.dortarix.anysend.RESULT");
        intent.putExtra("device", scanner);
        intent.putExtra("type", type);
        intent.putExtra("type_name", typeName);
        intent.putExtra("string", stringWithSeparator);
        intent.putExtra("data", data_b);
        if (extras != null)
            intent.putExtras(extras);
        sendBroadcast(intent);
    }

    /**
     * The reader reports a timeout as true and recovery as false, which posts or cancels the error
     * notification.
     */
    @Override
    public void onReaderStateChanged(boolean timeout) {
        setTimeoutError(timeout);
    }

    /**
     * Also reports true until onStartCommand has finished.
     */
    public boolean isScanning() {
        return (reader != null && reader.isScanning()) || !startupCompleted;
    }

    /**
     * Requires the reader to exist, which only happens when RFID was enabled at start.
     */
    public void stopScan() {
        reader.stopScan();
    }

    public RfidReader getReader() {
        return reader;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Runs on every start request, rereading preferences each time. A new reader is only created
     * when none is alive, the receivers are registered once, and the scanner is created once.
     * START_STICKY lets the system restart the service with a null intent, which is why each
     * intent read is null-checked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startupCompleted = false;

        // A "startup" extra gives the toast text. Otherwise the "ready" text is shown if toasts
        // are enabled, and an empty text suppresses the toast.
        if (intent != null && intent.hasExtra("startup")) {
            startupText = intent.getStringExtra("startup");
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_toasts", false)) {
            startupText = getString(R.string.service_is_ready);
        } else {
            startupText = "";
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        RFID_ENABLED = prefs.getBoolean("rfid_enabled", false);
        PLAY_ACK_TONE = prefs.getBoolean("rfid_ack_tone", true);
        SCANNER_ENABLED = prefs.getBoolean("scanner_enabled", false);
        RFID_SHOW_TOAST = prefs.getBoolean("show_scan_toast", false);
        RFID_TRIGGER = prefs.getBoolean("rfid_trigger", false);
        RFID_TRIGGER_MODE = Integer.parseInt(prefs.getString("rfid_trigger_mode", "0"));

        // With a trigger, each trigger-started scan stops after its first found tag. RFID_ONCE is
        // not reset when the trigger is off.
        if (RFID_TRIGGER) {
            RFID_ONCE = true;
        }

        if (intent != null && intent.hasExtra("device")) {
            RFID_STATE = intent.getBooleanExtra("device", BuildConfig.DEFAULT_RFID_STATE);
        }

        feedbackHandler.obtainMessage(COMMAND_LED, Color.WHITE).sendToTarget();

        logger.d("connecting to serial port. Already running? " + (reader != null && reader.isAlive()));
        if (RFID_ENABLED && (reader == null || !reader.isAlive())) {
            logger.d("setting up new reader instance");
            reader = RfidReader.create(this, this, this);
            reader.connect();

            // Bitmask of enabled tag types, with a built-in default when the preference is unset.
            long tagTypes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("rfid_tags", 951343L);
            reader.setTagTypesEnabled(tagTypes);

            // Blocks the calling thread for SCAN_DELAY after connecting and before the first scan
            // is queued.
            SystemClock.sleep(SCAN_DELAY);

            // With a trigger, the first scan waits for a SET_STATE or BUTTON_STATE broadcast.
            if (RFID_STATE && !RFID_TRIGGER) {
                handler.postDelayed(runScanCommand, SCAN_DELAY);
            }

            // an earlier start with a reader that failed has registered them already
            if (mChangeStateReceiver == null) {
                mChangeStateReceiver = new ChangeStateReceiver();
                registerReceiver(mChangeStateReceiver, new IntentFilter("com.dortarix.anysend.SET_STATE"));
                mButtonStateReceiver = new ButtonStateReceiver();
                registerReceiver(mButtonStateReceiver, new IntentFilter("com.dortarix.anysend.BUTTON_STATE"));
                mScreenStateReceiver = new ScreenStateReceiver();
                IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                filter.addAction(Intent.ACTION_SCREEN_ON);
                registerReceiver(mScreenStateReceiver, filter);
            }
        }

        if (!TextUtils.isEmpty(startupText)) {
            Toast.makeText(this, startupText, Toast.LENGTH_SHORT).show();
        }

        // Uses the app_name resource id as the foreground notification id, which is separate from
        // the timeout notification id.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_notification", BuildConfig.DEFAULT_SHOW_NOTIFCAION))
            startForeground(R.string.app_name, createNotification(R.drawable.ic_statusbar));

        // The decode callback feeds scanner results into the same handleResult path with
        // DEVICE_SCANNER. It passes the decoded text as both the terminated and unterminated form
        // and no extras, so no prefix, suffix or terminator is applied.
        if (SCANNER_ENABLED
                && scanner == null) {
            scanKeySet(KeyEvent.KEYCODE_F11, 0);
            scanner = Scanner.create(this);
            scanner.setDecodeCallback(new DecodeCallback() {
                @Override
                public void onDecodeComplete(String data, int symbologyId, int length, byte[] rawData) {
                    logger.i("onDecodeComplete: " + data);

                    RfidService.this.handleResult(Consts.DEVICE_SCANNER, symbologyId, Symbology.getName(symbologyId), rawData, data, data, null);
                }
            });
            scanner.initialize();

            logger.i("onStartCommand: Scanner is set up");
        }

        SystemClock.sleep(200);

        startupCompleted = true;
        return Service.START_STICKY;
    }


    /**
     * Posts an ongoing error notification stamped with the current time, or cancels it. It uses
     * the fixed id NOTIFICATION_TIMEOUT, so repeated timeouts replace one notification instead of
     * stacking.
     */
    public void setTimeoutError(boolean show) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (show) {
            long when = System.currentTimeMillis();
            CharSequence contentText = "READER TIMEOUT";

            Intent notificationIntent = new Intent(this, SettingsActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());


            @SuppressWarnings("deprecation") Notification notification = notificationBuilder
                    .setContentTitle(this.getString(R.string.app_name))
                    .setContentText(contentText)
                    .setSmallIcon(R.drawable.ic_stat_error)
                    .setWhen(when)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .build();

            if (nm != null) {
                nm.notify(NOTIFICATION_TIMEOUT, notification);
            }
        } else {
            if (nm != null) {
                nm.cancel(NOTIFICATION_TIMEOUT);
            }
        }
    }


    /**
     * Reader callbacks may arrive off the main thread, so LED and toast requests are handed to
     * feedbackHandler.
     */
    @Override
    public void onLedColorChanged(int color) {
        feedbackHandler.obtainMessage(COMMAND_LED, color).sendToTarget();
    }

    @Override
    public void onShowToast(String message) {
        feedbackHandler.obtainMessage(COMMAND_TOAST, message).sendToTarget();
    }

    /**
     * Disconnects the reader while the screen is off and shows a dark-gray LED. On screen-on it
     * reconnects, sets the LED to white and, when scanning is on without a trigger, queues a scan
     * after a blocking SCAN_DELAY sleep.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.i(TAG, "onReceive: Screen off, disconnect reader");
                reader.disconnect();
                feedbackHandler.obtainMessage(COMMAND_LED, Color.DKGRAY).sendToTarget();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Log.i(TAG, "onReceive: Screen on, connect reader");
                reader.connect();
                feedbackHandler.obtainMessage(COMMAND_LED, Color.WHITE).sendToTarget();

                if (RFID_STATE && !RFID_TRIGGER) {
                    SystemClock.sleep(SCAN_DELAY);
                    handler.postDelayed(runScanCommand, SCAN_DELAY);
                }
            }
        }
    }

    /**
     * The int extra "device" is compared with KeyEvent.ACTION_DOWN; a missing extra defaults to 0,
     * which equals ACTION_DOWN and so counts as a press. In HOLD mode a press starts scanning and
     * a release stops it. In PRESS mode only presses matter, and each one toggles according to
     * isScanning. Any other mode is ignored. RFID_ONCE is set, so each scan started by a button
     * ends at the first found tag.
     */
    private class ButtonStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean state;
            if ("com.dortarix.anysend.BUTTON_STATE".equals(intent.getAction())) {
                state = intent.getIntExtra("device", 0) == KeyEvent.ACTION_DOWN;
                RFID_ONCE = true;

                if (RFID_TRIGGER_MODE == Consts.TRIGGER_MODE_HOLD) {
                    // mChangeStateReceiver is registered together with this receiver, so it exists
                    // here.
                    mChangeStateReceiver.setState(state);
                } else if (RFID_TRIGGER_MODE == Consts.TRIGGER_MODE_PRESS) {
                    if (!isScanning() && intent.getIntExtra("device", 0) == KeyEvent.ACTION_DOWN) {
                        mChangeStateReceiver.setState(true);
                    } else if (isScanning() && intent.getIntExtra("device", 0) == KeyEvent.ACTION_DOWN) {
                        mChangeStateReceiver.setState(false);
                    }
                }
            }
        }
    }

    /**
     * Handles SET_STATE broadcasts, whose "device" boolean sets RFID_STATE and whose "once"
     * boolean sets RFID_ONCE. It also gives ButtonStateReceiver the same start and stop path
     * through setState.
     */
    private class ChangeStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dortarix.anysend.SET_STATE".equals(intent.getAction())) {
                RFID_STATE = intent.getBooleanExtra("device", BuildConfig.DEFAULT_RFID_STATE);
                RFID_ONCE = intent.getBooleanExtra("once", false);

                logger.d("Set state to " + RFID_STATE);

                setState(RFID_STATE);
            }
        }

        public void setState(boolean state) {
            if (state) {
                // cancel current command before SearchTag command
                handler.removeCallbacks(runScanCommand);
                // Removing before posting leaves exactly one queued scan, which runs right away.
                handler.post(runScanCommand);
            } else {
                // cancel current command when change state
                reader.stopScan();
                // Also drops any queued scan, so a pending delayed run cannot restart scanning
                // after the stop.
                handler.removeCallbacks(runScanCommand);

                // A green LED from a just-found tag is left for ledSwitchRunnable to reset, so the
                // success color stays visible.
                if (currentLedColor != Color.GREEN) {
                    feedbackHandler.obtainMessage(COMMAND_LED, Color.WHITE).sendToTarget();
                }
            }
        }
    }
}
