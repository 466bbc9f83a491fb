package com.crashlytics.android;

/**
 * STAND-IN for the Crashlytics kit (crash reporting, not served); it reports nothing.
 */
public class Crashlytics {
}
