/*
 * Logs each broadcast it receives and, when the default shared preference auto_start is true,
 * starts RfidService with its device extra set to false.
 */
package com.dortarix.anysend.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dortarix.anysend.services.RfidService;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BootReceiver", "onReceive: " + intent.getAction());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing auto_start entry reads as false, so nothing starts until the setting has been
        // stored as true.
        if (preferences.getBoolean("auto_start", false)) {
            Intent serviceIntent = new Intent(context, RfidService.class);
            serviceIntent.putExtra("device", false);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(serviceIntent);
        }
    }

}
