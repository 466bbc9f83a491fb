package com.urovo.uhf;

/**
 * STAND-IN for a handheld maker's UHF switch library. No such device here: the switch opens and
 * closes in memory; 0 is success.
 */
public class UhfSwitchLib {
    private boolean open;

    public int uhf_switch_init() {
        open = true;
        return 0;
    }

    public int uhf_switch_exit() {
        if (!open) {
            return -1;
        }
        open = false;
        return 0;
    }
}
