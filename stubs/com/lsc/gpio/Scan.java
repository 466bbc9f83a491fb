package com.lsc.gpio;

/**
 * STAND-IN for a handheld maker's GPIO control. No such device here: each control succeeds (0).
 */
public class Scan {
    public int ctrl(int command) {
        return 0;
    }
}
