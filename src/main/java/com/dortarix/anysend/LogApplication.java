/*
 * Sets up the app process at start-up. It installs crash reporting and sends XLog output both to
 * logcat and to a daily file in a "logs" folder under the app's external files directory. It wraps
 * the default uncaught-exception handler so that crashes are logged before the earlier handler
 * runs. It then imports settings into the default SharedPreferences, first from the bundled
 * branding asset (once, guarded by a flag) and then from an external "anysend.xml" when present,
 * and may enable the trigger service.
 */
package com.dortarix.anysend;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.FileNameGenerator;
import com.dortarix.anysend.activities.SettingsActivity;
import com.dortarix.anysend.helpers.Helper;
import com.dortarix.configreceiver.ConfigReceiver;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LogApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Config Logger
        LogConfiguration config = new LogConfiguration.Builder()
                .build();

        // Prepare Logger
        File logFolder = new File(getExternalFilesDir(null), "logs");
        // The mkdirs result is ignored; it is false when the folder already exists, which is the
        // normal case after the first start.
        logFolder.mkdirs();
        Printer androidPrinter = new AndroidPrinter();
        Printer filePrinter = new FilePrinter
                .Builder(logFolder.getAbsolutePath())
                .fileNameGenerator(new MyDateFileNameGenerator("log_", ".txt"))
                .build();

        Log.i("XLog", "Will write logs to " + logFolder.getAbsolutePath());

        XLog.init(
                LogLevel.VERBOSE,
                config,
                androidPrinter,
                filePrinter);

        // The instanceof check avoids wrapping a CustomExceptionHandler in another one, which
        // would log every crash twice through the chain.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        }

        // Try to import default settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is set at the end whether the import worked or threw, because errors are
        // swallowed. So the bundled defaults are tried only once per preferences store.
        if (!prefs.getBoolean("settings_branding_default_loaded", false)) {
            try {
                Log.i("Application", "Try to import from asset/default.xml");
                InputStream fileInputStream = getAssets().open("branding/default.xml");
                loadDefaultSettings(this, fileInputStream);
                fileInputStream.close();
            } catch (IOException | SAXException | ParserConfigurationException | NumberFormatException ignored) {
            }

            prefs.edit().putBoolean("settings_branding_default_loaded", true).apply();
        }

        // Try to import anysend.xml
        File file = new File(getExternalFilesDir(null), "anysend.xml");

        // This import runs on every start for as long as the file exists, and after the bundled
        // defaults. Failures are only printed.
        if (file.exists()) {
            try {
                Log.i("Application", "Try to import from " + file.getPath());
                ConfigReceiver.importSettings(this, file);
                Log.i("Application", "Done with import from " + file.getPath());
            } catch (IOException | SAXException | ParserConfigurationException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Enable the trigger service for rfid when accessibility is not enabled.
        if (prefs.getBoolean("rfid_trigger", false)) {
            // The trigger service is turned on only when rfid_trigger is set and accessibility is
            // not enabled.
            if (!SettingsActivity.isAccessibilityEnabled(this)) {
                Helper.setTriggerServiceEnable(this, true);
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    private void loadDefaultSettings(Context context, InputStream fileInputStream) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document xmlDocument = documentBuilder.parse(fileInputStream);
        xmlDocument.getDocumentElement().normalize();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = prefs.edit();

        Node root = xmlDocument.getElementsByTagName("settings").item(0);
        NodeList nList = root.getChildNodes();

        for (int i = 0; i < nList.getLength(); i++) {
            Element node;
            try {
                // Whitespace text between elements shows up as child nodes too; the cast fails for
                // those and they are skipped.
                node = (Element) nList.item(i);
            } catch (ClassCastException e) {
                continue;
            }

            String name = node.getAttribute("name");
            String type = node.getAttribute("type");

            String value = node.getTextContent();
            Log.i("Application", "Write \"" + value + "\" to \"" + name + "\" as " + type);

            switch (type) {
                case "string":
                    editor.putString(name, value);
                    break;
                case "boolean":
                    editor.putBoolean(name, Boolean.valueOf(value));
                    break;
                case "integer":
                    // The text must parse as a decimal int or this throws NumberFormatException,
                    // which ends the import before anything is written.
                    editor.putInt(name, Integer.valueOf(value));
                    break;
                default:
                    // An unknown type is only logged, and that entry is left out while the rest
                    // still import.
                    Log.w("Application", "importSettings: unable to handle type " + type + "!");
            }
        }

        // The has_default_import marker is saved in the same commit as the imported values.
        editor.putBoolean("has_default_import", true);
        editor.commit();
    }

    public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler defaultUEH;

        CustomExceptionHandler() {
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // The crash is logged through XLog to both printers, then passed on so normal crash
            // handling still happens.
            XLog.tag("UncaughtException").e(e.getMessage(), e);
            defaultUEH.uncaughtException(t, e);
        }
    }

    public class MyDateFileNameGenerator implements FileNameGenerator {

        private String prefix;
        private String suffix;


        public MyDateFileNameGenerator(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        /**
         * SimpleDateFormat is not thread-safe, so each logging thread gets its own instance.
         */
        private ThreadLocal<SimpleDateFormat> mLocalDateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            }
        };

        @Override
        public boolean isFileNameChangeable() {
            // Returning true lets the file printer ask for a name on each write, so a new file
            // starts when the day changes.
            return true;
        }

        @Override
        public String generateFileName(int logLevel, long timestamp) {
            SimpleDateFormat sdf = mLocalDateFormat.get();
            // The time zone is set on every call so that a change to the device's default zone
            // reaches the cached per-thread formatter. With "log_" and ".txt", the name is log_,
            // then the yyyy-MM-dd day, then .txt.
            sdf.setTimeZone(TimeZone.getDefault());
            return prefix + sdf.format(new Date(timestamp)) + suffix;
        }

    }


}
