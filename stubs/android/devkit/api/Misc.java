package android.devkit.api;

/**
 * STAND-IN for a handheld maker's device API (UHF module power switch). No such device here: the
 * call does nothing.
 */
public class Misc {
    public static void uhfEnable(boolean enable) {
    }
}
