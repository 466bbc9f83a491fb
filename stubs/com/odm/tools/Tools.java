package com.odm.tools;

import cn.trinea.android.common.util.ShellUtils;

import java.util.Collections;

/**
 * REPLACEMENT for a handheld maker's tools SDK: runs one shell command and returns its exit status.
 */
public class Tools {
    public static int system(String command) {
        return ShellUtils.execCommand(Collections.singletonList(command), false).result;
    }
}
