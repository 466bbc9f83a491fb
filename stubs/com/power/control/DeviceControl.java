package com.power.control;

import java.io.IOException;

/**
 * STAND-IN for a handheld maker's GPIO power control. No such device here: the calls do nothing.
 */
public class DeviceControl {
    public DeviceControl(String path) {
    }

    public void PowerOnDevice() throws IOException {
    }

    public void PowerOffDevice() throws IOException {
    }

    public void PowerOnDevice94() throws IOException {
    }

    public void PowerOffDevice94() throws IOException {
    }
}
