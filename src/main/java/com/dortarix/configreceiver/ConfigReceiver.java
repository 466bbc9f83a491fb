/*
 * Copies typed settings into the app's SharedPreferences, either straight from broadcast extras or
 * from an XML file, and can also write preferences out in that XML form. The receiver and the
 * context-based import both pick the store the same way: the preferences file named by the
 * CONFIG_PREFERENCES_NAME meta-data, or the default preferences when that lookup gives null.
 * Export walks a preference hierarchy and writes one element per stored key, tagged with a type
 * name that the import switch then reads back.
 */
package com.dortarix.configreceiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigReceiver extends BroadcastReceiver {
   private static final String TAG = "ConfigReceiver";
   /**
    * Meta-data key whose value, when present, names the preferences file to write into.
    */
   private static final String CONFIG_PREFERENCES_NAME = "CONFIG_PREFERENCES_NAME";
   /**
    * Written into the root element on export; import does not read it.
    */
   public static final int CONFIG_XML_VERSION = 1;


   @SuppressLint("ApplySharedPref")
   @Override
   public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      if(bundle == null) {
         Log.e(TAG, "onReceive: bundle was NULL");
         return;
      } else {
         // Without a "format" extra the bundle is treated as "values"; any other format string is
         // ignored.
         String format = bundle.getString("format", "values");
         if("values".equals(format)) {
            SharedPreferences sp = null;
            String preferencesName = Helper.getMetaDataString(context, CONFIG_PREFERENCES_NAME);
            if (preferencesName != null) {
               sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            } else {
               sp = PreferenceManager.getDefaultSharedPreferences(context);
            }

            SharedPreferences.Editor spe = sp.edit();
            // Every extra except "format" becomes a preference under its own key, so a broadcast
            // with extras count=3 (Integer) and name="x" (String) stores one int and one string.
            for (String key : bundle.keySet()) {
               if(key.equals("format")) {
                  continue;
               }

               Object object = bundle.get(key);
               if(object == null) {
                  continue;
               }

               // Only exact Integer, Boolean, Long, Float and String values are stored; other
               // extra types such as Double or arrays are skipped silently.
               if (object.getClass() == Integer.class) {
                  spe.putInt(key, Integer.valueOf(object.toString()));
               } else if (object.getClass() == Boolean.class) {
                  spe.putBoolean(key, Boolean.valueOf(object.toString()));
               } else if (object.getClass() == Long.class) {
                  spe.putLong(key, Long.valueOf(object.toString()));
               } else if (object.getClass() == Float.class) {
                  spe.putFloat(key, Float.valueOf(object.toString()));
               } else if (object.getClass() == String.class) {
                  spe.putString(key, object.toString());
               }
            }

            // commit writes synchronously before the receiver returns, which is why the lint
            // warning about apply is suppressed.
            spe.commit();
         } else if("file".equals(format)) {
            try {
               String filePath = bundle.getString("file");
               if(filePath == null) {
                  Log.e(TAG, "onReceive: file mode with empty file path");
               } else {
                  File file = new File(filePath);
                  if(file.exists()) {
                     // A missing file is passed over without a log entry, and parse or I/O
                     // failures are caught below, so the broadcast never throws.
                     importSettings(context, file);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
               return;
            }
         }
      }
   }



   public static boolean importSettings(Context context, File configFile) throws ParserConfigurationException, SAXException, IOException {
      SharedPreferences sp = null;
      String preferencesName = Helper.getMetaDataString(context, CONFIG_PREFERENCES_NAME);
      if (preferencesName != null) {
         sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
      } else {
         sp = PreferenceManager.getDefaultSharedPreferences(context);
      }

      return importSettings(sp, configFile);
   }

   @SuppressLint("ApplySharedPref")
   public static boolean importSettings(SharedPreferences preferences, File configFile) throws ParserConfigurationException, SAXException, IOException {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      // never load external entities referenced by the config file
      db.setEntityResolver(new EntityResolver() {
         @Override
         public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
         }
      });
      Document doc = db.parse(configFile);
      // Merges adjacent text nodes so getTextContent returns each value as one string.
      doc.getDocumentElement().normalize();
      SharedPreferences.Editor spe = preferences.edit();
      // The file must contain a config element, since item(0) is dereferenced directly.
      NodeList configEntries = doc.getElementsByTagName("config").item(0).getChildNodes();
      for (int i = 0; i < configEntries.getLength(); i++) {
         String key = configEntries.item(i).getNodeName();
         // Looks the key up across the whole document and uses the first match. Whitespace
         // children are named "#text", which matches no element, so they are skipped here.
         NodeList nodeList = doc.getElementsByTagName(key);
         if (nodeList.getLength() > 0) {
            Element element = (Element) nodeList.item(0);
            String type = element.getAttribute("type");
            String val = element.getTextContent();
            switch (type) {
               case "integer":
                  spe.putInt(key, Integer.valueOf(val));
                  break;
               case "boolean":
                  spe.putBoolean(key, Boolean.valueOf(val));
                  break;
               case "string":
                  spe.putString(key, val);
                  break;
               case "long":
                  spe.putLong(key, Long.valueOf(val));
                  break;
               case "float":
                  spe.putFloat(key, Float.valueOf(val));
                  break;
               // Unknown or absent type attributes only log a warning; the other entries are still
               // imported.
               default:
                  Log.w(TAG, "importSettings: unable to handle type " + type + "!");
            }
         }
      }
      spe.commit();
      return true;
   }

   public static void exportSettings(File file, SharedPreferences preferences, PreferenceGroup preferenceGroup) {
      exportSettings(file, preferences, preferenceGroup, new String[]{});
   }
   /**
    * Keys listed in blacklist are left out of the file; the one-argument overload passes an empty
    * list.
    */
   public static void exportSettings(File file, SharedPreferences preferences, PreferenceGroup preferenceGroup, String[] blacklist) {
      Map<String, ?> all = preferences.getAll();
      String ret = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
      ret += "<config version=\"" + CONFIG_XML_VERSION + "\" generator=\"com.dortarix.configreceiver:0.2.0\">\n";
      ret += getAllSettingsAsXML(preferenceGroup, all, blacklist);
      ret += "</config>\n";
      Log.i(TAG, "XML Export:\n" + ret);
      try {
         if(file.exists()) {
            // Any existing file is removed first, so the output holds only this export.
            file.delete();
         }
         FileWriter fw = new FileWriter(file);
         fw.write(ret);
         fw.close();
         Log.d(TAG, "exportSettings to " + file);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Recurses into categories and screens, so nested preferences are exported at the same level
    * within the single config element.
    */
   private static String getAllSettingsAsXML(PreferenceGroup preferenceGroup, Map<String, ?> all, String[] blacklist) {
      StringBuilder ret = new StringBuilder();
      if(preferenceGroup == null) {
         return ret.toString();
      }
      for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
         Preference pref = preferenceGroup.getPreference(i);

         String type = "unknown";
         // The type is the lower-cased simple class name of the stored value, so an Integer gives
         // "integer" and a Float gives "float", matching the import cases; a HashSet would give
         // "hashset", which import only warns about.
         if(all.get(pref.getKey()) != null)
            type = all.get(pref.getKey()).getClass().getSimpleName().toLowerCase();
         try {
            // A preference with no key, a blacklisted key or no stored value is not written,
            // although its children are still visited.
            if(!TextUtils.isEmpty(pref.getKey()) && !Arrays.asList(blacklist).contains(pref.getKey()) && !type.equals("unknown"))
               ret.append("\t<" + pref.getKey() + " type=\"" + type + "\">" + TextUtils.htmlEncode(String.valueOf(all.get(pref.getKey()))) + "</" +pref.getKey() + ">\n");
         } catch(Exception e) {

         }
         if (pref instanceof PreferenceCategory || pref instanceof PreferenceScreen) {
            ret.append(getAllSettingsAsXML(((PreferenceGroup) pref), all, blacklist));
         }
      }
      return ret.toString();
   }
}
