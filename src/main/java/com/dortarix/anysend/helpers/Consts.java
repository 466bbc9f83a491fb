/*
 * Shared constants: broadcast action names, the service, result and read-start actions built by
 * prefixing the package name, device and trigger-mode codes, and the keys used for intent extras.
 */
package com.dortarix.anysend.helpers;

public class Consts
{
	public final static String ACTION_STATE = "com.dortarix.anysend.SET_STATE";
	public final static String ACTION_BUTTON_STATE = "com.dortarix.anysend.BUTTON_STATE";
	public final static String ACTION_RESET_UHF_TAGLIST = "com.dortarix.anysend.RESET_UHF_TAGLIST";
	
	public final static String PACKAGE = "com.dortarix.anysend";
	
    /**
     * Resolves to "com.dortarix.anysend.RfidService.START"; the two actions below are built the
     * same way.
     */
    public final static String SERVICE = PACKAGE+".RfidService.START";
    public final static String RESULT_ACTION = PACKAGE+".RESULT";
    public final static String READ_START_ACTION = PACKAGE+".READ_START";
    
    /**
     * Device codes are 1 and 2; trigger modes are 0 and 1.
     */
    public static final int DEVICE_SCANNER = 1;
    public static final int DEVICE_RFID = 2;
    public static final int TRIGGER_MODE_HOLD = 0;
    public static final int TRIGGER_MODE_PRESS = 1;
    
    public final static String EXTRA_DEVICE = "device";
    public final static String EXTRA_STATE = "device";
    public final static String EXTRA_STARTUP = "startup";
    public final static String EXTRA_TYPE = "type";
    public final static String EXTRA_TYPE_NAME = "type_name";
    public final static String EXTRA_ONCE = "once";
    public final static String EXTRA_DATA = "string";
    public final static String EXTRA_DATA_ARRAY = "data";
	
}
