package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

/**
 * STAND-IN for a handheld maker's module power API. No such device here: each switch succeeds.
 */
public class Module {
    private static final Module instance = new Module();

    public static Module getInstance() throws ConfigurationException {
        return instance;
    }

    public boolean powerOn(int module) {
        return true;
    }

    public boolean powerOff(int module) {
        return true;
    }

    public boolean uartSwitch(int module) {
        return true;
    }
}
