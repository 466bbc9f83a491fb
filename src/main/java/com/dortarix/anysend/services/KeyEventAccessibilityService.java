/*
 * Watches key events as an accessibility service and turns F7 presses into
 * com.dortarix.anysend.BUTTON_STATE broadcasts carrying the raw key action, leaving every other
 * key to the default handling; accessibility events and interrupts are ignored.
 */
package com.dortarix.anysend.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

public class KeyEventAccessibilityService extends AccessibilityService {

    private static final String TAG = "KeyeventAccessibility";

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log.i(TAG, "onKeyEvent: " + event);
        // F7 is the hardware scan button; it is consumed and forwarded as a broadcast
        if (event.getKeyCode() == KeyEvent.KEYCODE_F7) {
            setButtonState(event.getAction());
            return true;
        }
        return super.onKeyEvent(event);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    private void setButtonState(int action) {
        Log.i(TAG, "setButtonState: " + action);
        Intent intent = new Intent("com.dortarix.anysend.BUTTON_STATE");
        // The device extra holds the KeyEvent action int, e.g. ACTION_DOWN 0 on press and
        // ACTION_UP 1 on release, so one press sends two broadcasts.
        intent.putExtra("device", action);
        intent.putExtra("once", true);
        sendBroadcast(intent);
    }
}
