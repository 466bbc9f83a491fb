package com.BRMicro;

/**
 * STAND-IN for a handheld maker's serial-port and power library. No such device
 * here: the calls do nothing.
 */
public class SerialPort {
    public void zigbeepoweron() {
    }

    public void zigbeepoweroff() {
    }

    public void rfidPoweron() {
    }

    public void rfidPoweroff() {
    }

    public void switch2Channel(int channel) {
    }
}
