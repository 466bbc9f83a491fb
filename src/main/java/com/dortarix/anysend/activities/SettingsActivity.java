/*
 * Shows the app's settings screen and uses it to read and write the RFID reader's configuration
 * through RfidService. On create it starts the service and builds the preference tree; on start it
 * binds, stops any running scan, registers for serial replies and, when RFID is enabled and the
 * reader is alive, runs a queue of SettingsCommand steps. Each step is sent only after the
 * previous one has been answered in onDataReceived, and the shared index `command` tracks the step
 * awaiting its reply. Replies fill in the summaries for version, UID, antenna power and tag types.
 * When the activity is destroyed, the service is stopped and started again.
 */
package com.dortarix.anysend.activities;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.dortarix.anysend.BuildConfig;
import com.dortarix.anysend.R;
import com.dortarix.anysend.helpers.DecodeHelper;
import com.dortarix.anysend.helpers.Helper;
import com.dortarix.anysend.helpers.Twn4;
import com.dortarix.anysend.interfaces.SerialDataReceiver;
import com.dortarix.anysend.reader.RfidReader;
import com.dortarix.anysend.services.KeyEventAccessibilityService;
import com.dortarix.anysend.services.RfidService;
import com.dortarix.configreceiver.ConfigReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ExportedPreferenceActivity")
public class SettingsActivity extends PreferenceActivity implements SerialDataReceiver {

    /**
     * Used both by the XLog logger and by the plain Log calls.
     */
    private static final String TAG = "serial_port_settings";

    /**
     * Each value becomes one checkbox in createTagSettings, in this order. The value is stored as
     * the checkbox key, shown as hex, and turned into a bit with DecodeHelper.typemask when
     * saving.
     */
    public static final int[] SUPPORTED_TAGS = {Twn4.TagType.LFTAG_EM4102, Twn4.TagType.LFTAG_HITAG1S,
            Twn4.TagType.LFTAG_HITAG2, Twn4.TagType.LFTAG_EM4150, Twn4.TagType.LFTAG_ISOFDX, Twn4.TagType.LFTAG_TIRIS,
            Twn4.TagType.LFTAG_AWID, Twn4.TagType.LFTAG_PYRAMID, Twn4.TagType.LFTAG_KERI, Twn4.TagType.LFTAG_DEISTER};

    /**
     * Request code for the overlay permission screen opened by checkPermission; onActivityResult
     * matches it.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * Matched in onActivityResult, where the result is taken from the live accessibility state
     * rather than from the result code.
     */
    public static int ACTION_KEYEVEN_SERVICE_REQUEST_CODE = 5470;

    /**
     * Index into mSettingsCommands of the step whose reply is awaited. sendSettingsCommands resets
     * it to 0 and onDataReceived advances it.
     */
    private int command;

    /**
     * One step of the settings queue: either a numeric reader command sent through sendCommand, or
     * a CommandRunner that writes its own bytes. runSettingsCommand picks the path by whether
     * commandRunner is null, and the optional callback receives that step's reply.
     */
    public static class SettingsCommand {
        interface ResultCallback {
            void onResult(byte[] buffer, int length);
        }

        interface CommandRunner {
            void runCommand(RfidReader reader);
        }

        private int command;
        private ResultCallback callback;
        private CommandRunner commandRunner;

        /**
         * Leaves command at 0; it is not used while the runner is non-null.
         */
        public SettingsCommand(CommandRunner commandRunner, ResultCallback callback) {
            this.commandRunner = commandRunner;
            this.callback = callback;
        }

        /**
         * Leaves commandRunner null, so runSettingsCommand sends this command id through the
         * reader.
         */
        public SettingsCommand(int command, ResultCallback callback) {
            this.command = command;
            this.callback = callback;
        }

        public int getCommand() {
            return command;
        }

        public CommandRunner getCommandRunner() {
            return commandRunner;
        }

        public ResultCallback getCallback() {
            return callback;
        }
    }

    /**
     * The current queue; null until the first sendSettingsCommands call, so onDataReceived only
     * logs until then.
     */
    private ArrayList<SettingsCommand> mSettingsCommands;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The cast assumes that the third ancestor of the list view is a LinearLayout; any other
        // view hierarchy throws ClassCastException here.
        LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // Inflated with attachToRoot false, so the toolbar can be added by hand at index 0, above
        // the list.
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

        bar.setTitle(getString(R.string.title_activity_settings));
        root.addView(bar, 0); // insert at top


        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    Logger logger = XLog.tag(TAG).build();
    /**
     * True between onServiceConnected and onServiceDisconnected.
     */
    boolean mBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starting the service, and not only binding it, keeps it running after onStop unbinds.
        Intent intent = new Intent(this, RfidService.class);
        intent.putExtra("device", false);
        startService(intent);


        // pref_general must be loaded first, because the next call looks up its "rfid_module"
        // screen.
        addPreferencesFromResource(R.xml.pref_general);


        PreferenceScreen rfid_module = ((PreferenceScreen) getPreferenceScreen().findPreference("rfid_module"));
        // Module preferences are inflated into the root screen and then moved under rfid_module by
        // the two-argument overload below.
        addPreferencesFromResource(R.xml.pref_module, rfid_module);

        // bindPreferenceSummaryToValue skips null, so keys missing from the loaded XML are
        // harmless.
        bindPreferenceSummaryToValue(findPreference("rfid_method"));
        bindPreferenceSummaryToValue(findPreference("scanner_method"));

        bindPreferenceSummaryToValue(findPreference("data_terminator"));

        bindPreferenceSummaryToValue(findPreference("rfid_uhf_tag_separator"));
        bindPreferenceSummaryToValue(findPreference("tag_found_beep_volume"));

        bindPreferenceSummaryToValue(findPreference("rfid_trigger_mode"));

        // The antenna power preference exists only in some module layouts. The change listener
        // sends 0x50 followed by the value's text bytes, for example "2700" gives 0x50 '2' '7' '0'
        // '0', five bytes. It returns true, so the value is stored even when the write fails.
        Preference p = findPreference("rfid_uhf_ant_power");
        if (p != null) {
            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = ((String) newValue);
                    logger.i("set ant value to " + value);

                    preference.setSummary("Read/Write power: " + newValue);


                    byte[] valueBytes = value.getBytes();
                    byte[] bytes = new byte[valueBytes.length + 1];
                    bytes[0] = (byte) 0x50;
                    System.arraycopy(valueBytes, 0, bytes, 1, valueBytes.length);
                    try {
                        // With RFID off the service has no reader; the value is only stored.
                        if (mService.getReader() != null) mService.getReader().writeRaw(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
        }

        // Unlike the calls above, this assumes tag_found_beep_volume exists; a null lookup would
        // throw.
        findPreference("tag_found_beep_volume").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only values from 0 to 100 are accepted. Returning false keeps the old stored
                // value. This replaces the summary listener bound above, so that listener is
                // called here directly. Text that is no number is refused like a value out of range.
                int val;
                try {
                    val = Integer.parseInt(newValue.toString());
                } catch (NumberFormatException e) {
                    val = -1;
                }
                boolean result = false;
                if (val >= 0 && val <= 100) {
                    sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, newValue);
                    result = true;
                } else {
                    Toast.makeText(SettingsActivity.this, "Value must be between 0 and 100", Toast.LENGTH_SHORT).show();
                }

                return result;
            }
        });


        // The summary shows the build's version name with a leading "v".
        findPreference("version").setSummary(String.format("v%s", BuildConfig.VERSION_NAME));

        // Settings.canDrawOverlays and the overlay permission screen exist only from API 23 (M),
        // so on older systems the item is disabled with an explanatory summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findPreference("draw_overlay").setEnabled(false);
            findPreference("draw_overlay").setSummary(R.string.draw_overlay_pre_m);
        } else {
            findPreference("draw_overlay").setEnabled(true);
            findPreference("draw_overlay").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    checkPermission();

                    return true;
                }
            });
        }

        // The build config supplies the default, which applies only while no value is stored.
        findPreference("show_notification").setDefaultValue(BuildConfig.DEFAULT_SHOW_NOTIFCAION);


        ((CheckBoxPreference) findPreference("rfid_trigger")).setChecked(isAccessibilityEnabled(this));
        // The checkbox was set from the real accessibility state, not from its stored value. A
        // change is passed to Helper.setTriggerServiceEnable, and onActivityResult corrects the
        // box when the user returns.
        findPreference("rfid_trigger").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = ((boolean) newValue);
                Helper.setTriggerServiceEnable(SettingsActivity.this, value);
                return true;
            }
        });

        findPreference("settings_export").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Writes the whole preference tree and its stored values to anysend.xml in the
                // app's external files directory.
                File file = new File(getExternalFilesDir(null), "anysend.xml");
                SharedPreferences preferences = getPreferenceManager().getSharedPreferences();
                PreferenceGroup root = getPreferenceScreen();

                ConfigReceiver.exportSettings(file, preferences, root);
                Toast.makeText(SettingsActivity.this, "Exported to " + file.getPath(), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }

    /**
     * Binding here and unbinding in onStop keeps the connection to the visible lifetime.
     * BIND_AUTO_CREATE creates the service if it is not already running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, RfidService.class);
        logger.i("onCreate: connecting to service...");
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Null until onServiceConnected runs.
     */
    private RfidService mService;

    /**
     * Both branches check the live state after returning, so the outcome does not depend on
     * resultCode.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, R.string.grant_permission_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.grant_permission_success, Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == ACTION_KEYEVEN_SERVICE_REQUEST_CODE) {
            if (isAccessibilityEnabled(this)) {
                Toast.makeText(this, R.string.grant_permission_success, Toast.LENGTH_SHORT).show();
                ((CheckBoxPreference) findPreference("rfid_trigger")).setChecked(true);
            } else {
                Toast.makeText(this, R.string.grant_permission_failed, Toast.LENGTH_SHORT).show();
                ((CheckBoxPreference) findPreference("rfid_trigger")).setChecked(false);
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast only works because the service returns its LocalBinder in the same process.
            RfidService.LocalBinder binder = (RfidService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

            // ServiceConnection callbacks run on the main thread, so this polling loop, which
            // sleeps 400 ms per round, blocks the UI until scanning has stopped. Commands sent
            // during a scan would mix with scan data.
            while (mService.isScanning()) {
                mService.stopScan();
                SystemClock.sleep(400);
                Log.i(TAG, "onServiceConnected: waiting for scanner to stop");
            }

            // With RFID off the service has no reader, and the summaries keep their stored values.
            if (mService.getReader() == null) return;
            // Registered before any command is sent, so the first reply reaches onDataReceived.
            mService.getReader().addSerialDataReceiver(SettingsActivity.this);

            // rfid_enabled defaults to false, so with no stored value no commands run and the
            // reader-backed summaries stay unset.
            if (PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).getBoolean("rfid_enabled", false) && mService.getReader().isAlive()) {
                sendCommand();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;

        }
    };
    /**
     * Maps a tag type byte to whether the reader reported it as enabled. The GetTagTypes callback
     * fills it for 0x40 to 0x53, and createTagSettings reads it; types not present read as false.
     */
    private SparseBooleanArray tagSettingsList = new SparseBooleanArray();

    /**
     * Rebuilds the rfid_tags screen: three action items followed by one checkbox per
     * SUPPORTED_TAGS entry. The screen is disabled during the rebuild. It is called on the UI
     * thread after each valid GetTagTypes reply.
     */
    private void createTagSettings() {
        final PreferenceScreen tagSettings = (PreferenceScreen) findPreference("rfid_tags");
        tagSettings.setEnabled(false);

        // Clearing first means repeated replies do not duplicate the items.
        tagSettings.removeAll();

        final Preference save = new Preference(this);
        save.setTitle(R.string.tag_settings_save_title);
        save.setSummary(R.string.tag_settings_save_summary);
        save.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ORs the typemask of every checked box, so none checked stores 0. The key was
                // written as String.valueOf(tag), so Integer.valueOf gives the tag number back
                // before it is narrowed to a byte.
                long value = 0;
                for (int i = 0; i < tagSettings.getPreferenceCount(); i++) {
                    if (CheckBoxPreference.class.isInstance(tagSettings.getPreference(i))) {
                        CheckBoxPreference pref = (CheckBoxPreference) tagSettings.getPreference(i);
                        if (pref.isChecked()) {
                            value |= DecodeHelper.typemask(Integer.valueOf(pref.getKey()).byteValue());
                        }
                    }
                }
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit();
                prefs.putLong("rfid_tags", value);
                // commit writes synchronously, so the mask is on disk before it is sent to the
                // reader.
                prefs.commit();

                // The new mask also goes straight to the reader, without waiting for the next
                // settings run.
                mService.getReader().setTagTypesEnabled(value);


                return true;
            }
        });
        tagSettings.addPreference(save);

        // Enable all and Disable all only change the checkboxes; nothing is stored or sent until
        // Save is clicked.
        Preference enableAll = new Preference(this);
        enableAll.setTitle(R.string.tag_settings_enable_all_title);
        enableAll.setSummary(R.string.tag_settings_enable_all_summary);
        enableAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                for (int i = 0; i < tagSettings.getPreferenceCount(); i++) {
                    if (CheckBoxPreference.class.isInstance(tagSettings.getPreference(i))) {
                        ((CheckBoxPreference) tagSettings.getPreference(i)).setChecked(true);
                    }
                }
                return true;
            }

        });
        tagSettings.addPreference(enableAll);

        Preference disableAll = new Preference(this);
        disableAll.setTitle(R.string.tag_settings_disable_all_title);
        disableAll.setSummary(R.string.tag_settings_disable_all_summary);
        disableAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                for (int i = 0; i < tagSettings.getPreferenceCount(); i++) {
                    if (CheckBoxPreference.class.isInstance(tagSettings.getPreference(i))) {
                        ((CheckBoxPreference) tagSettings.getPreference(i)).setChecked(false);
                    }
                }
                return true;
            }
        });
        tagSettings.addPreference(disableAll);


        for (int tag : SUPPORTED_TAGS) {
            CheckBoxPreference preference = new CheckBoxPreference(this);
            preference.setTitle(Twn4.TagType.namedMap.get(tag));
            preference.setKey(String.valueOf(tag));
            preference.setSummary("ID: 0x" + DecodeHelper.bytesToHex((byte) tag));
            // A tag the reader did not report, or a screen built before any reply, shows
            // unchecked.
            preference.setChecked(tagSettingsList.get(tag));
            tagSettings.addPreference(preference);
        }


        tagSettings.setEnabled(true);
    }

    /**
     * Builds and starts the queue. Each insert at 0 and 1 puts a write and its read-back before
     * what is already there. With both optional preferences present, the order is: set tags, get
     * tags, set power, get power, version, UID. The queue advances only when data arrives, so
     * every step, including writes with no callback, depends on the reader answering once.
     */
    private void sendCommand() {
        ArrayList<SettingsCommand> commands = new ArrayList<>();
        commands.add(new SettingsCommand(RfidReader.COMMAND_GET_VERSION, new SettingsCommand.ResultCallback() {
            @Override
            public void onResult(byte[] buffer, int length) {
                // Each callback runs on the thread that delivers the reply. runOnUiThread then
                // sets the summary on the UI thread.
                byte[] data = mService.getReader().decodePayload(buffer);
                final String version = DecodeHelper.convertVersionString(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findPreference("rfid_version").setSummary(version);
                    }
                });

            }
        }));
        commands.add(new SettingsCommand(RfidReader.COMMAND_GET_UUID, new SettingsCommand.ResultCallback() {
            @Override
            public void onResult(byte[] buffer, int length) {
                byte[] data = mService.getReader().decodePayload(buffer);
                final String uid = DecodeHelper.bytesToHex(data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findPreference("rfid_uid").setSummary(uid);
                    }
                });
            }
        }));

        if (findPreference("rfid_uhf_ant_power") != null) {

            //Set antenna power
            commands.add(0, new SettingsCommand(new SettingsCommand.CommandRunner() {
                @Override
                public void runCommand(RfidReader reader) {


                    // Uses "2700" when nothing is stored, and builds the same 0x50 frame as the
                    // change listener.
                    String value = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this.getApplicationContext()).getString("rfid_uhf_ant_power", "2700");

                    byte[] valueBytes = value.getBytes();
                    byte[] bytes = new byte[valueBytes.length + 1];
                    bytes[0] = (byte) 0x50;
                    System.arraycopy(valueBytes, 0, bytes, 1, valueBytes.length);


                    try {
                        reader.writeRaw(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            },null));
            // Get Antenna Power
            commands.add(1, new SettingsCommand(new SettingsCommand.CommandRunner() {
                @Override
                public void runCommand(RfidReader reader) {
                    try {
                        // The single byte 0x51 asks for the current power; the reply is read as
                        // text below.
                        reader.writeRaw(new byte[]{(byte) 0x51});
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, new SettingsCommand.ResultCallback() {
                @Override
                public void onResult(byte[] buffer, int length) {
                    // Decodes the whole buffer, not just length bytes, and keeps the text before
                    // the first "/". For example, "2700/2700" gives "2700".
                    String value = new String(buffer);
                    if (value.contains("/"))
                        value = value.substring(0, value.indexOf("/"));
                    Log.i(TAG, "onResult: getAntPower = " + value);


                    final String power = value;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ListPreference preference = ((ListPreference) findPreference("rfid_uhf_ant_power"));
                            // ListPreference.setValue also persists the value, so the stored
                            // setting follows what the reader reports.
                            preference.setValue(power);
                            preference.setSummary("Read/Write power: " + power);
                        }
                    });
                }
            }));
        }

        if (findPreference("rfid_tags") != null) {

            //Set enabled tag types
            commands.add(0, new SettingsCommand(new SettingsCommand.CommandRunner() {
                @Override
                public void runCommand(RfidReader reader) {

                    // Uses 951343L as the mask when none is stored.
                    long value = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this.getApplicationContext()).getLong("rfid_tags", 951343L);

                    reader.setTagTypesEnabled(value);

                }
            },null));


            commands.add(1, new SettingsCommand(RfidReader.COMMAND_GET_TAG_TYPES_ENABLED, new SettingsCommand.ResultCallback() {
                @Override
                public void onResult(byte[] buffer, int length) {
                    byte[] data = mService.getReader().decodePayload(buffer);
                    // The payload is reversed before it is turned into hex, so the character
                    // offsets below count from the reversed byte order.
                    String bytes = DecodeHelper.bytesToHex(reverse(data));

                    // The size check is on the raw buffer, not on the decoded payload; any other
                    // size is treated as a communication error.
                    if (buffer.length == 18) {
                        logger.d("GetTagTypes using " + bytes);
                        tagSettingsList.clear();


                        // Hex characters 8 to 16 are bytes 4 to 7 of the reversed payload, a
                        // 32-bit value. It is parsed as a long so that a set top bit does not
                        // overflow, as parseInt would.
                        String substring = bytes.substring(8, 16);
                        logger.d("GetTagTypes for LF Tags using " + substring);
                        long value = Long.parseLong(substring, 16);
                        logger.i("GetTagTypes current value is " + value);


                        // Covers the 20 types from 0x40 to 0x53; the byte counter stays below 127,
                        // so it never wraps. A type counts as on only when all bits of its mask
                        // are set.
                        for (byte i = 0x40; i <= 0x53; i++) {
                            logger.i("GetTagTypes: type: " + Twn4.TagType.namedMap.get(i) + ", " +
                                    "mask: " + DecodeHelper.typemask(i) + ", value: " + value + ", on: " + ((DecodeHelper.typemask(i) & value) == (DecodeHelper.typemask(i))));
                            tagSettingsList.put(i, (DecodeHelper.typemask(i) & value) == (DecodeHelper.typemask(i)));
                        }


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createTagSettings();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingsActivity.this, "Invalid data for GetTagTypes! There has been an error communicating with the reader", Toast.LENGTH_LONG).show();
                            }
                        });

                        logger.w("onDataReceived: invalid data for GetTagTypes. Received " + bytes);
                    }

                }

            }));
        }


        sendSettingsCommands(commands);
    }


    /**
     * Replaces any previous queue and sends step 0 at once. An empty list would throw in get(0),
     * but sendCommand always adds at least the version and UID steps.
     */
    private void sendSettingsCommands(ArrayList<SettingsCommand> commands) {
        mSettingsCommands = commands;
        command = 0;
        runSettingsCommand(command);
    }

    /**
     * A null runner means the step was built from a command id, so the reader sends that id;
     * otherwise the runner writes its own bytes.
     */
    private void runSettingsCommand(int index) {
        SettingsCommand command = mSettingsCommands.get(index);
        if (command.getCommandRunner() == null) {
            mService.getReader().sendCommand(command.getCommand());
        } else {
            command.getCommandRunner().runCommand(mService.getReader());
        }
    }

    @Override
    public void onDataReceived(byte[] buffer, int length) {

        // If data arrives before any command was sent, or after the last command has been
        // answered, when the index equals the list size, it is only logged.
        if (mSettingsCommands != null && mSettingsCommands.size() > command) {


            // The callback for the current step runs before the next step is sent, so results are
            // handled in queue order.
            if (mSettingsCommands.get(command).getCallback() != null) {
                mSettingsCommands.get(command).getCallback().onResult(buffer, length);
            }

            command++;

            if (mSettingsCommands.size() > command) {
                // The next step is sent from inside this call, so the chain moves on one reply at
                // a time.
                runSettingsCommand(command);
            } else {
                Log.i(TAG, "onDataReceived: Done will all SettingsCommands");
            }
        } else {
            Log.w(TAG, "onDataReceived: without a valid command to return at index " + command);

        }

    }

    /**
     * Returns a copy of the array in reverse byte order.
     */
    private byte[] reverse(byte[] in) {
        // For example, {0x01, 0x02, 0x03} gives {0x03, 0x02, 0x01}; an empty array gives an empty
        // array.
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++) {
            out[i] = in[in.length - 1 - i];
        }
        return out;
    }

    @Override
    protected void onStop() {
        // Detaches from the reader before unbinding, so replies stop reaching this activity; this
        // mirrors the registration in onServiceConnected.
        if (mService.getReader() != null) mService.getReader().removeSerialDataReceiver(this);


        unbindService(mConnection);

        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The toast appears only when show_toasts is stored as true.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_toasts", false)) {
            Toast.makeText(this, R.string.restart_service, Toast.LENGTH_SHORT).show();
        }
        // Stops the service and starts it again, this time without the "device" extra that
        // onCreate passes.
        stopService(new Intent(this, RfidService.class));
        startService(new Intent(this, RfidService.class));
        super.onDestroy();
    }

    /**
     * Shared by all bound preferences. A ListPreference shows the entry label for its value, and
     * an unknown value leaves the summary unchanged. An empty ringtone shows as silent, and an
     * unresolvable ringtone clears the summary. Any other preference shows the raw string.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            String summary = null;

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                summary = index >= 0
                        ? (String) listPreference.getEntries()[index]
                        : null;
            } else if (preference instanceof RingtonePreference) {
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary(R.string.pref_ringtone_silent);
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        summary = ringtone.getTitle(preference.getContext());
                    }
                }
            } else {
                summary = stringValue;
            }

            // Only the first line of a multi-line summary is shown
            if (summary != null) {
                // For example, "abc\ndef" becomes "abc".
                if (summary.contains("\n") && summary.length() > 1) {
                    summary = summary.substring(0, summary.indexOf("\n"));
                }
                preference.setSummary(summary);
            }

            // Always returns true, so every new value is stored.
            return true;
        }
    };

    /**
     * Inflates the resource into the root screen, then moves every preference appended past the
     * old count into newParent. Removal shifts the rest down, so index `last` is taken each time.
     * For example, with 5 existing items and 3 new ones, the items at 5, 6 and 7 move in their
     * original order.
     */
    private void addPreferencesFromResource(int id, PreferenceGroup newParent) {
        PreferenceScreen screen = getPreferenceScreen();
        int last = screen.getPreferenceCount();
        addPreferencesFromResource(id);
        while (screen.getPreferenceCount() > last) {
            Preference p = screen.getPreference(last);
            screen.removePreference(p);
            newParent.addPreference(p);
        }
    }

    /**
     * Sets the listener and calls it once with the stored value, so the summary is right from the
     * start. The value is read with getString and "" as the default, so this suits only
     * preferences stored as strings.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }

    /**
     * If the permission is missing, opens the system overlay screen for this package, and
     * onActivityResult reports the outcome. If it is already granted, only a toast appears. Below
     * API 23 it does nothing.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                this.startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            } else {
                Toast.makeText(this, R.string.draw_overlay_already_set, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns true only when an enabled service's id exactly equals the path built from the
     * application id and the service class name. An empty list of enabled services gives false.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        String service = Helper.getServiceClassPath(BuildConfig.APPLICATION_ID, KeyEventAccessibilityService.class.getCanonicalName());

        AccessibilityManager am = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> runningServices = am
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        for (AccessibilityServiceInfo enabledService : runningServices) {
            Log.i(TAG, "isAccessibilityEnabled: " + enabledService.getId() + " ?= " + service);
            if (service.equals(enabledService.getId())) {
                return true;
            }
        }


        return false;
    }


}
