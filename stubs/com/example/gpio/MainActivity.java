package com.example.gpio;

/**
 * STAND-IN for a handheld maker's GPIO library. No such device here: every pin reads mode 0 and
 * the calls do nothing.
 */
public class MainActivity {
    public static void gpioInit() {
    }

    public static int getGpioMode(int pin) {
        return 0;
    }

    public static void setGpioMode(int pin) {
    }

    public static void setGpioOutput(int pin) {
    }

    public static void setGpioDataHigh(int pin) {
    }

    public static void setGpioDataLow(int pin) {
    }
}
