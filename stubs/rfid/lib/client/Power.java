package rfid.lib.client;

/**
 * STAND-IN for a handheld maker's UHF power switch. No such device here: the calls do nothing.
 */
public class Power {
    public static void on() {
    }

    public static void off() {
    }

    public static void on_ST907_4P2v() {
    }

    public static void off_ST907_4P2v() {
    }
}
