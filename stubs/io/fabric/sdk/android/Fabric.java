package io.fabric.sdk.android;

import android.content.Context;

/**
 * STAND-IN for the Fabric SDK (crash reporting, not served): with() starts no kit and reports
 * nothing.
 */
public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
