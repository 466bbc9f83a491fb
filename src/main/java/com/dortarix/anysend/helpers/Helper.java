package com.dortarix.anysend.helpers;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.dortarix.anysend.BuildConfig;
import com.dortarix.anysend.services.KeyEventAccessibilityService;

import java.util.Arrays;

public class Helper
{	
	/**
	 * Unknown names return 0, the same as "none". "enter" gives line feed (10), not carriage
	 * return.
	 */
	public static char getSeparatorValue(String value)
	{
		switch (value) {
		case "none":
			return 0;
		case "enter":
			return 10;
		case "tab":
			return 9;
		case "dash":
			return '-';
		case "dot":
			return '.';
		case "space":
			return ' ';
		case "semicolon":
			return ';';
		case "colon":
			return ':';
		case "underscore":
			return '_';
		case "comma":
			return ',';
		case "gs":
			return 0x1d;

		default:
			break;
		}
		return 0;
	}
	
	/**
	 * Turns a class name under packageName into a leading-dot relative name, e.g. ("a.b", "a.b.S")
	 * gives "a.b/.S".
	 */
	public static String getServiceClassPath(String packageName, String className)
	{
		return packageName+"/"+(className.startsWith(packageName) ? className.substring(packageName.length()) : className);
	}
	
	public static boolean setTriggerServiceEnable(Context context, boolean enable){
 		String classPath = Helper.getServiceClassPath(BuildConfig.APPLICATION_ID, KeyEventAccessibilityService.class.getCanonicalName());
 		Log.i("Helper", "Try to enable "+classPath);
 		// The global switch is set to 1 even when disabling. Results are ANDed, so any failed
 		// write returns false; writing Settings.Secure needs WRITE_SECURE_SETTINGS.
 		boolean result = Settings.Secure.putString(context.getContentResolver(), "accessibility_enabled", "1");
     	if (enable){
         	result &= Helper.appendToList(context, "enabled_accessibility_services", classPath);
     	} else {
         	result &= Helper.removeFromList(context, "enabled_accessibility_services", classPath);
     	}
 		Log.i("Helper", "Accessibility enable = "+enable+" > "+result);
 		return result;
     }
	
	/**
     * Add an item to an Android colon-separated key-list
     * This is useful for Android data like "enabled_accessibility_services" which stores the active
     * services in this way.
     * @param key Key ot list - e.g. enabled_accessibility_services
     * @param item item to add - e.g. a service component "package/class"
     * @return result
     */
	private static boolean appendToList(Context context, String key, String item) {
		String rawList = Settings.Secure.getString(context.getContentResolver(), key);
		String[] list;
		if (rawList==null ) {
			list = new String[0];
			rawList = "";
		} else {
			list = rawList.split(":");
		}
		// Entries must match exactly, so an item already in the list is never added twice.
		if (!Arrays.asList(list).contains(item)) {
			while (rawList.startsWith(":")) rawList = rawList.substring(1);
			// A colon is added only when the list already has entries; the trims below strip
			// colons left by empty entries.
			rawList += (list.length>0 ? ":" : "")+item;
			while (rawList.startsWith(":")) rawList = rawList.substring(1);
			while (rawList.endsWith(":")) rawList = rawList.substring(0,rawList.length()-1);
			Log.i("Helper", "save \""+rawList+"\" for \""+key+"\"");
			return Settings.Secure.putString(context.getContentResolver(), key, rawList);
		}
		// An item that is already present counts as success, and nothing is written.
		return true;
	}

	/**
	 * Remove an item from an Android colon-separated key-list
	 * @param key Key ot list - e.g. enabled_accessibility_services
	 * @param item item to remove - e.g. a service component "package/class"
	 * @return result
	 */
	private static boolean removeFromList(Context context, String key, String item) {
		String rawList = Settings.Secure.getString(context.getContentResolver(), key);
		String[] list;
		if (rawList==null ) {
			list = new String[0];
		} else {
			list = rawList.split(":");
		}
		if (Arrays.asList(list).contains(item)) {
			String newList = "";
			// Drops every copy of item and keeps all other entries in order.
			for (String entry : list) if (!entry.equals(item)) newList += entry+":";
			if (newList.length()>0) newList = newList.substring(0,newList.length()-1);
			Log.i("Helper", "save \""+newList+"\" for \""+key+"\"");
			// If item was the only entry, an empty string is saved, not null.
			return Settings.Secure.putString(context.getContentResolver(), key, newList);
		}
		return true;
	}
}
