package com.device.serialport;

/**
 * STAND-IN for a handheld maker's serial-port JNI library. No such device here: each ioctl
 * succeeds (0) and does nothing.
 */
public class SerialPort {
    public static int ioctlFromJNI(int cmd) {
        return 0;
    }

    public static String getDevPath(int port) {
        return "/dev/ttyS" + port;
    }
}
