package com.hitown.hitownsdk;

/**
 * STAND-IN for a handheld maker's UHF control SDK. No such device here: init and close succeed.
 */
public class HitownAC3508Control {
    private static final HitownAC3508Control instance = new HitownAC3508Control();

    public static HitownAC3508Control getInstance() {
        return instance;
    }

    public void init() {
    }

    public void close() {
    }
}
