package com.dortarix.anysend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.dortarix.anysend.activities.SettingsActivity;
import com.dortarix.anysend.services.RfidService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's part in a run or a test: what Android does for the app (starting and binding the
 * service, launching the settings), done under Robolectric.
 */
public final class AppHost {

    /** The service that openSettings started and bound. */
    public static RfidService service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Creates RfidService from intent and delivers the start, as Android does for startService. */
    public static RfidService startService(Intent intent) {
        return Robolectric.buildService(RfidService.class, intent).create().startCommand(0, 1).get();
    }

    /** Launches the settings as the launcher does; the service it starts is bound to it. */
    public static ActivityController<SettingsActivity> openSettings() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SettingsActivity.class.getName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, launch).create();
        Intent started = shadowOf(app()).getNextStartedService();
        service = startService(started);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RfidService.class), service.onBind(started));
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on by ms, running what falls due on the main looper. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last broadcast of action, waiting up to 5 s for the reader's thread; null if none came. */
    public static Intent awaitBroadcast(String action) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            idle();
            // the reader's thread may be adding to this list: read it by index, not by iterator
            for (int j = shadowOf(app()).getBroadcastIntents().size() - 1; j >= 0; j--) {
                Intent intent = shadowOf(app()).getBroadcastIntents().get(j);
                if (intent != null && action.equals(intent.getAction())) {
                    Thread.sleep(100); // lets the thread finish the callback that sent it
                    idle();
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
