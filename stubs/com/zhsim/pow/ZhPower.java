package com.zhsim.pow;

/**
 * STAND-IN for a handheld maker's power class; RfidPower only declares a field of this type.
 */
public class ZhPower {
}
