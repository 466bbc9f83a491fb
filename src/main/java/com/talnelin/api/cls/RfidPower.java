/*
 * Switches an RFID/UHF reader module's power on and off for each supported handheld model, and
 * gives the serial device path to open for it. A caller builds the class with a PDATYPE, and the
 * constructor may run model-specific setup at once. PowerUp and PowerDown then dispatch on that
 * type to sysfs writes, shell commands or device library calls, and GetDevPath returns the port
 * for the same type. Some branches keep state between calls: objects created during PowerUp (scan,
 * DevCtrl, mSerialport) are reused by PowerDown, and for XBANG the static dt and COM set by
 * checkDevice decide both the power path and the port.
 */
package com.talnelin.api.cls;

import android.devkit.api.Misc;
import android.util.Log;

import cn.trinea.android.common.util.ShellUtils;

import com.device.serialport.SerialPort;
import com.example.gpio.MainActivity;
import com.hitown.hitownsdk.HitownAC3508Control;
import com.lsc.gpio.Scan;
import com.odm.tools.Tools;
import com.power.control.DeviceControl;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.urovo.uhf.UhfSwitchLib;
import com.zhsim.pow.ZhPower;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import rfid.lib.client.CommunicateShell;
import rfid.lib.client.Power;

public class RfidPower {


    /**
     * Each constant carries a numeric code so a device type can be stored or passed as an int and
     * turned back into a constant with valueOf(int).
     */
    public enum PDATYPE {

        CHAINWAY(1),
        COMMANDLIST(2),
        SCAN_ALPS_ANDROID_CUIUS2(3),
        ALPS_KT45(4),
        HD508(5),
        IDATA(6),
        JIEBAO(7),
	    EKEMP(8),
	    SCAN_ALPS_ANDROID_CUIUS2_TEST(9),
	    SENTER_ST308W(10),SENTER_ST907(11), SCAN_ALPS_ANDROID_CUIUS2_NEBOARD(12),HANDEHUOER_12(13), KK(14),CZ880(15),XIANSHI(16),
        XBANG(17),SENTER907(18),ALPS_KT45Q(19),Urovo_31(20), Urovo_31Q(21), K06SS_A(22),HANDEHUOER_13(23),SENTER907_PDA_T8939(24),NONE(0)
    ;

        int p_v;

        private PDATYPE(int value) {
            p_v = value;
        }

        public int value() {
            return p_v;
        }

        /**
         * Maps a code back to its constant; any code outside 0 to 24, for example 99 or -1, gives
         * NONE rather than throwing, unlike the enum's built-in valueOf(String).
         */
        public static PDATYPE valueOf(int value) {
            switch (value) {
                case 0:return NONE;
                case 1:return CHAINWAY;
                case 2:return COMMANDLIST;
                case 3:return SCAN_ALPS_ANDROID_CUIUS2;
                case 4:return ALPS_KT45;
                case 5:return HD508;
                case 6:return IDATA;
                case 7:return JIEBAO;
	            case 8:return EKEMP;
	            case 9:return SCAN_ALPS_ANDROID_CUIUS2_TEST;
	            case 10:return SENTER_ST308W;
	            case 11:return SENTER_ST907;
                case 12:return SCAN_ALPS_ANDROID_CUIUS2_NEBOARD;
                case 13:return HANDEHUOER_12;
                case 14:return KK;
                case 15:return CZ880;
                case 16:return XIANSHI;
                case 17:return XBANG;
                case 18:return SENTER907;
                case 19:return ALPS_KT45Q;
                case 20:return Urovo_31;
                case 21:return Urovo_31Q;
                case 22:return K06SS_A;
                case 23:return HANDEHUOER_13;
                case 24:return SENTER907_PDA_T8939;
            }
            return NONE;
        }
    }

	private static final String TAG = "MYINFO";
	/**
	 * Static, so one list is shared by every instance; the COMMANDLIST branches append an echo
	 * command to it and pass the whole list to ShellUtils.execCommand with root requested.
	 */
	public static List<String> commnandList = new ArrayList<String>();
    /**
     * Serial path returned for XBANG; checkDevice may overwrite it by model or SDK level, and it
     * keeps this value when nothing matches. Being static, a change made by one instance is seen
     * by all.
     */
    protected static String COM = "/dev/ttyHSL0";
	private DeviceControl DevCtrl;
    private ZhPower zp;
	private Scan scan = null;
	private com.BRMicro.SerialPort mSerialport;
	private com.rscja.deviceapi.Module module;
	private android_serialport_api.SerialPort sp;

    private final String dc_power = "dc_power";
    private final String en = "en";
    private final String comstr = "com";
	/**
	 * Directory holding the dc_power, com and en control files that writeFile targets for the
	 * JIEBAO type.
	 */
	private final String RootPath = "/sys/devices/platform/uhf/";
	
	PDATYPE ptype = PDATYPE.NONE;
    private int Fd;
    private UhfSwitchLib Uro;
    private SerialPort idatasp;

    /**
     * Only three families need setup here: the two Urovo types get the switch library object that
     * PowerUp and PowerDown call, K06SS_A initialises GPIO access, and XBANG runs checkDevice so
     * dt and COM are set before any power or path call.
     */
    public RfidPower(PDATYPE type) {
        ptype = type;
        if(ptype == PDATYPE.Urovo_31 || ptype == PDATYPE.Urovo_31Q){
            Uro = new UhfSwitchLib();
        } else if(ptype == PDATYPE.K06SS_A){
            MainActivity.gpioInit();
        }else if (ptype == PDATYPE.XBANG ){
            checkDevice();
        }
    }
	
	/**
	 * Writes n as decimal text into RootPath plus fileStr; it returns true only if the file
	 * already exists and the write completes. A missing file gives false without being created,
	 * and an exception is printed and also gives false.
	 */
	private synchronized boolean writeFile(String fileStr, int n) {
		boolean success = false;
		try {
			File file = new File(RootPath + fileStr);
			if (file.exists()) {
				OutputStream os = new FileOutputStream(file);
				os.write(String.valueOf(n).getBytes());
				os.flush();
				os.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * The && chain stops at the first failed write: if dc_power fails, com and en are left
	 * untouched and false is returned.
	 */
	private boolean power_up(){
		boolean ret = true;
        ret = ret && writeFile(dc_power,1);
        ret = ret && writeFile(comstr,1);
        ret = ret && writeFile(en,1);
        return ret;
	}
	
	/**
	 * Uses the reverse of power_up's order, clearing en first and dc_power last.
	 */
	private boolean power_down(){
		boolean ret = true;
        ret = ret && writeFile(en,0);
        ret = ret && writeFile(comstr,0);
        ret = ret && writeFile(dc_power,0);
        return ret;
	}

    private void sleepThread(long ss){
        try {
            Thread.sleep(ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Any exception from the singleton's init becomes false instead of propagating, so PowerUp can
	 * report the HD508 result as a boolean.
	 */
	protected boolean doSomethingInit() {
        boolean success;
        try {
            HitownAC3508Control.getInstance().init();
            success = true;
        } catch (Exception e) {
            success = false;
        }
        return success;
	}


    /**
     * Model family found by checkDevice for XBANG; it chooses which control file powerUp and
     * powerDown write.
     */
    enum DeviceType {
        supion_S_3,
        supion_S_4,
        supion_M_3,
        supion_M_4,
    }

    /**
     * Null until checkDevice runs; if no model or SDK level matches, it stays null, so powerUp and
     * powerDown take no branch and return true without writing anything.
     */
    protected static DeviceType dt;

    /**
     * ret turns false only for exceptions the helpers do not catch themselves; an IOException is
     * logged inside writeToScannerCtrlFile and switchSerialPin.
     */
    protected static boolean powerUp() {
        boolean ret = true;

        try {
            if (dt == DeviceType.supion_S_3 || dt == DeviceType.supion_M_3 || dt == DeviceType.supion_M_4) {

                writeToScannerCtrlFile(CTRL_FILE, "2");
            } else if (dt == DeviceType.supion_S_4) {
                switchSerialPin("uart3");

            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    protected static boolean powerDown() {
        boolean ret = true;

        try {
            if (dt == DeviceType.supion_S_3 || dt == DeviceType.supion_M_3 || dt == DeviceType.supion_M_4) {

                writeToScannerCtrlFile(CTRL_FILE, "0");
            } else if (dt == DeviceType.supion_S_4) {
                // For supion_S_4 the switch is written "disable" before "uart2", so it passes
                // through the disabled state rather than going straight from "uart3".
                switchSerialPin("disable");

                switchSerialPin("uart2");
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * FileOutputStream truncates the file and writes DATA's bytes; an IOException is only logged,
     * so callers cannot tell that the write failed.
     */
    private static void writeToScannerCtrlFile(String PATH, String DATA) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(new File(PATH));
            fos.write(DATA.getBytes());
            fos.close();
        } catch (IOException e) {
            Log.d("serialport", "File write failed: " + e.toString());
        }
    }

    public static final String CTRL_FILE = "/sys/devices/platform/psam/psam_state";

    private static final String UART_SWITCH_PATH = "/sys/devices/soc.0/78b0000.serial/uart_switch";

    /**
     * Logs the node's read and write permission before writing, so a failed switch can be traced
     * to access rights in the log.
     */
    private static void switchSerialPin(String DATA) {
        String path = UART_SWITCH_PATH;
        Log.e("serialport", "write uart switch");
        File file = new File(path);
        Log.e("serialport", path + " Read:" + file.canRead()
                + " Write:" + file.canWrite());

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(DATA.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("serialport", "File write failed: " + e.toString());
        }
    }

    /**
     * Model checks come before SDK checks: an SHT3X on SDK 18 becomes supion_M_3 with /dev/ttyMT2,
     * not supion_S_3. Any other model on, say, SDK 23 leaves dt and COM unchanged.
     */
    protected static void checkDevice() {

        final String MODEL = android.os.Build.MODEL;
        final int SDK_INT = android.os.Build.VERSION.SDK_INT;

        if (MODEL.equals("SHT3X")) {
            dt = DeviceType.supion_M_3;
            COM ="/dev/ttyMT2";

        } else if (MODEL.equals("SHT3X-4G")) {
            dt = DeviceType.supion_M_4;
            COM ="/dev/ttyMT3";

        } else if (SDK_INT == 18) {

            dt = DeviceType.supion_S_3;

            COM ="/dev/ttyHSL2";

        } else if (SDK_INT == 22) {
            dt = DeviceType.supion_S_4;

            COM ="/dev/ttyHSL0";
        }
    }
	
	public PDATYPE GetType(){
		return ptype;
	}
	
	/**
	 * Returns true only when the branch for ptype sets it; some branches, such as KK and
	 * SENTER_ST308W, set it once their calls return, with no status to check, while
	 * SCAN_ALPS_ANDROID_CUIUS2_TEST and any type without a case return false.
	 */
	public boolean PowerUp(){
		boolean r = false;
		Log.d(TAG,ptype.toString());
		switch (ptype) {
		case CHAINWAY:
			try{
				// Success comes from uartSwitch alone; a ConfigurationException leaves r false.
				module = com.rscja.deviceapi.Module.getInstance();
    			module.powerOn(3);
				r = module.uartSwitch(3);
			}catch(ConfigurationException e){
			}
			break;
		case COMMANDLIST:{
			commnandList.add("echo 1 >/sys/devices/platform/gpio_test/uart1power");
			ShellUtils.CommandResult s = ShellUtils.execCommand(commnandList, true);
			if(s.result == 0)
				r = true;
			}
			break;
		case SCAN_ALPS_ANDROID_CUIUS2: {
			// Scan is created lazily and kept in the field so PowerDown reuses it; if construction
			// throws, break leaves r false.
			if(scan == null){
				try {
					scan = new Scan(); 
				} catch (Exception e) {
					break;
				}
			}
			int rr = scan.ctrl(1);
			if (rr == 0) {
				r = true;
			}
			break;
		}
		case ALPS_KT45:
			try {
                // DevCtrl is kept for PowerDown, which skips the off call while it is still null.
                DevCtrl = new DeviceControl("/sys/class/misc/mtgpio/pin");
                DevCtrl.PowerOnDevice();
				r = true;
			} catch (SecurityException e) {

			} catch (IOException e) {

			}
			break;
       case HD508: {
            // Pauses 200 ms before and after init, so this branch takes at least 400 ms.
            sleepThread(200);
            r =  doSomethingInit();
            sleepThread(200);
           break;
       }
		case IDATA:
			int rr = SerialPort.ioctlFromJNI(3);
			if(rr == 0){
				r = true;
			}
			break;
		case JIEBAO:
			r = power_up();
			break;
		case EKEMP:
			// Waits 400 ms after enabling and then reports true without a status from the enable
			// call.
			Misc.uhfEnable(true);
            try {
                Thread.sleep(400);
            } catch (Exception e) {
                e.printStackTrace();
            }
            r = true;
			break;
		// Nothing is done here, so r stays false for this type.
		case SCAN_ALPS_ANDROID_CUIUS2_TEST:
			break;
		case SENTER_ST308W:
			Power.on();
			r = true;
			break;
		case SENTER_ST907:
			Power.on_ST907_4P2v();
			r = true;
			break;
		case SCAN_ALPS_ANDROID_CUIUS2_NEBOARD: {
			if(scan == null){
				try {
					scan = new Scan(); 
				} catch (Exception e) {
					break;
				}
			}
			// All three ctrl calls must return 0; && short-circuits, so ctrl(3) runs only if
			// ctrl(19) succeeded and ctrl(5) only if ctrl(3) did.
			int rrr = scan.ctrl(19);
			if (rrr == 0 && scan.ctrl(3) == 0 && scan.ctrl(5) == 0) {
				r = true;
			}
			break;
		}
		case HANDEHUOER_12:
			try {
                // A new serial object is made on each power-up and kept in mSerialport; PowerDown
                // calls off on this same instance.
                mSerialport = new com.BRMicro.SerialPort();
                mSerialport.zigbeepoweron();
                mSerialport.rfidPoweron();
                mSerialport.switch2Channel(12);
				r = true;
			} catch (Exception e) {
				
			}
			break;
		case KK:
			Tools.system("echo 1 > /sys/devices/virtual/misc/rfidctl/rs232_en");
			Tools.system("echo 1 > /sys/devices/virtual/misc/rfidctl/rfid_en");
			r = true;
			break;
			// Writes a mode string into the uart_switch node; FileWriter truncates the file, and
			// any exception leaves r false.
			case CZ880:
				try{
					FileWriter m ;
					String devPath = "/sys/class/tty/ttyHSL1/device/uart_switch";
					File tmpF = new File(devPath);
					m = new FileWriter(tmpF);
					m.write("slr53");
					m.close();
					r = true;
				}catch (Exception e){
					e.printStackTrace();
				}
				break;

            case XIANSHI:
                try{
                    FileWriter m ;
                    String devPath = "/proc/gpiocontrol/set_id";
                    File tmpF = new File(devPath);
                    m = new FileWriter(tmpF);
                    m.write("1");
                    m.close();
                    r = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case SENTER907:
                try{
                    CommunicateShell.postShellComm("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en");
                }catch (IOException e){
                    e.printStackTrace();
                }
                r = true;
                break;

            case ALPS_KT45Q:
                try {
                    DevCtrl = new DeviceControl("/sys/class/misc/mtgpio/pin");
                    DevCtrl.PowerOnDevice94();
                    r = true;
                } catch (SecurityException e) {

                } catch (IOException e) {

                }
                break;
            case Urovo_31:
            case Urovo_31Q:
                // Uro exists only because the constructor created it for these two types; a return
                // of 0 counts as success.
                int ropen = Uro.uhf_switch_init();
                if(ropen == 0)
                r = true;
                break;
            case K06SS_A:
                // Pins 2 and 61 each go through mode, output, then high, in that order; the value
                // from getGpioMode is not used.
                MainActivity.getGpioMode(2);
                MainActivity.setGpioMode(2);
                MainActivity.setGpioOutput(2);
                MainActivity.setGpioDataHigh(2);
                MainActivity.setGpioMode(61);
                MainActivity.setGpioOutput(61);
                MainActivity.setGpioDataHigh(61);
                r = true;
                break;
            case XBANG:
                 // Delegates to the static powerUp, which relies on dt having been set by
                 // checkDevice in the constructor.
                 r = powerUp();
                break;
            case HANDEHUOER_13:
                try {
			        mSerialport = new com.BRMicro.SerialPort();
                    mSerialport.zigbeepoweron();
                    mSerialport.rfidPoweron();
                    mSerialport.switch2Channel(13);
                    r = true;
                } catch (Exception e) {

                }
                break;
		// NONE has nothing to switch, so it counts as success.
		case NONE:
			r = true;
			break;
        // Enables the DC input and sets the two UART select nodes; PowerDown writes the same UART
        // values and only clears xt_dc_in_en.
        case SENTER907_PDA_T8939:
            try{
                CommunicateShell.postShellComm("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en");
                CommunicateShell.postShellComm("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a");
                CommunicateShell.postShellComm("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b");
            }catch (IOException e){
                e.printStackTrace();
            }
            r = true;
            break;
		default:
			break;
		}
		return r;
	}
	
	/**
	 * Undoes each type's power-up; several branches depend on state PowerUp left behind, such as
	 * mSerialport for the HANDEHUOER types and DevCtrl for the ALPS types, while the scan types
	 * build a Scan if none exists yet.
	 */
	public boolean PowerDown(){
		boolean r = false;
		switch (ptype) {
		case CHAINWAY:
			try {
				module = com.rscja.deviceapi.Module.getInstance();
    			// Reports powerOff's own result.
    			r = module.powerOff(3);
			} catch (ConfigurationException e) {
				
			}
			break;
		case COMMANDLIST:
			commnandList.add("echo 0 >/sys/devices/platform/gpio_test/uart1power");
			ShellUtils.CommandResult s = ShellUtils.execCommand(commnandList, true);
			if(s.result == 0)
				r = true;
			break;
		case SCAN_ALPS_ANDROID_CUIUS2: {
			if(scan == null){
				try {
					scan = new Scan(); 
				} catch (Exception e) {
					break;
				}
			}
			// Power-off uses its own ctrl code rather than repeating the power-up code.
			int rr = scan.ctrl(15);
			if (rr == 0) {
				r = true;
			}
			break;
		}
		case ALPS_KT45:
			try {
				if(DevCtrl != null){
					DevCtrl.PowerOffDevice();
				}
				r = true;
			} catch (IOException e) {

			}
			break;
       case HD508: {
            try {
                HitownAC3508Control.getInstance().close();
                r = true;
            } catch (Exception e) {
            }
           break;
       }
		case IDATA:
			int rr = SerialPort.ioctlFromJNI(4);
			if(rr == 0){
				r = true;
			}
			break;
		case JIEBAO:
			r = power_down();
			break;
		case EKEMP:
			Misc.uhfEnable(false);
			break;
		case SCAN_ALPS_ANDROID_CUIUS2_TEST:
			break;
		case SENTER_ST308W:
			Power.off();
			r = true;
			break;
		case SENTER_ST907:
			Power.off_ST907_4P2v();
			r = true;
			break;
		case SCAN_ALPS_ANDROID_CUIUS2_NEBOARD: {
			if(scan == null){
				try {
					scan = new Scan(); 
				} catch (Exception e) {
					break;
				}
			}
			// Same short-circuit as power-up: ctrl(20) first, then 4, then 6, all needing 0.
			int rrr = scan.ctrl(20);
			if (rrr == 0 && scan.ctrl(4) == 0 && scan.ctrl(6) == 0) {
				r = true;
			}
			break;
		}
		case HANDEHUOER_12:
			try {
                mSerialport.zigbeepoweroff();
                mSerialport.rfidPoweroff();
				r = true;
			} catch (Exception e) {
				
			}
			break;
		case KK:
			Tools.system("echo 0 > /sys/devices/virtual/misc/rfidctl/rs232_en");
			Tools.system("echo 0 > /sys/devices/virtual/misc/rfidctl/rfid_en");
			r = true;
			break;
            case CZ880:
                try{
                    FileWriter m ;
                    String devPath = "/sys/class/tty/ttyHSL1/device/uart_switch";
                    File tmpF = new File(devPath);

                    m = new FileWriter(tmpF);
                    m.write("disable");
                    m.close();
                    r = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case XIANSHI:
                try{
                    FileWriter m ;
                    String devPath = "/proc/gpiocontrol/set_id";
                    File tmpF = new File(devPath);
                    m = new FileWriter(tmpF);
                    m.write("0");
                    m.close();
                    r = true;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case SENTER907:
                try{
                    CommunicateShell.postShellComm("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en");
                }catch (IOException e){
                    e.printStackTrace();
                }
                r = true;
                break;
            case ALPS_KT45Q:
                try {
                    if(DevCtrl != null){
                        DevCtrl.PowerOffDevice94();
                    }
                    r = true;
                } catch (IOException e) {

                }
                break;
            case Urovo_31:
            case Urovo_31Q:
                int rclose = Uro.uhf_switch_exit();
                if(rclose == 0)
                r = true;
                break;
            case K06SS_A:
                // status is read only for the debug log; pins 2 and 61 are driven low in the same
                // order power-up drove them high.
                int status = MainActivity.getGpioMode(2);
                Log.d("testuser","open, " + status);
                MainActivity.setGpioMode(2);
                MainActivity.setGpioOutput(2);
                MainActivity.setGpioDataLow(2);
                MainActivity.setGpioMode(61);
                MainActivity.setGpioOutput(61);
                MainActivity.setGpioDataLow(61);
                r = true;
                break;
            case XBANG:
                // Also relies on dt; for supion_S_4 this switches the serial pin to "disable" and
                // then "uart2".
                r = powerDown();
                break;
            case HANDEHUOER_13:
                try {
                    mSerialport.zigbeepoweroff();
                    mSerialport.rfidPoweroff();
                    r = true;
                } catch (Exception e) {
                }
                break;
		case NONE:
			r = true;
			break;
            case SENTER907_PDA_T8939:
                try{
                    CommunicateShell.postShellComm("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_dc_in_en");
                    CommunicateShell.postShellComm("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_uart_a");
                    CommunicateShell.postShellComm("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_uart_b");
                }catch (IOException e){
                    e.printStackTrace();
                }
                r = true;
                break;
		default:
			break;
		}
		return r;
	}
	
	/**
	 * Path starts as a fixed default string that is returned for NONE and for any type without a
	 * case below.
	 */
	public String GetDevPath(){
		String Path = "/dev/tty|192.168.1.100";
		switch (ptype) {
		case CHAINWAY:
			Path = "/dev/ttyMT3";
			break;
		case COMMANDLIST:
			Path = "/dev/ttyMT0";
			break;
		case SCAN_ALPS_ANDROID_CUIUS2:
			Path = "/dev/ttyMT1";
			break;
		case ALPS_KT45:
			Path = "/dev/ttyMT2";
			break;
        case HD508:
            Path = "/dev/ttyHSL1";
            break;
		case IDATA:
			// Asked from the serial library at run time with argument 2 rather than fixed here.
			Path = SerialPort.getDevPath(2);
			break;
		case JIEBAO:
			Path = "/dev/ttySAC3";
			break;
		case EKEMP:
			Path = "/dev/ttyVK3";
			break;
		case SCAN_ALPS_ANDROID_CUIUS2_TEST:
			Path = "/dev/ttyMT0";
			break;
		case SENTER_ST308W:
			Path = "/dev/ttyMT3";
			break;
		case SENTER_ST907:
			Path = "/dev/ttyHS1";
			break;
		case SCAN_ALPS_ANDROID_CUIUS2_NEBOARD:
			Path = "/dev/ttyMT0";
			break;
		// Both HANDEHUOER types share one port; they differ only in the channel passed to
		// switch2Channel during power-up.
		case HANDEHUOER_12:
		case HANDEHUOER_13:
			Path = "/dev/ttyMT1";
			break;
		case KK:
			Path = "/dev/ttySC0";
			break;
		case CZ880:
			Path = "/dev/ttyHSL1";
			break;

            case XIANSHI:
                Path = "/dev/ttyS2";
                break;
            case XBANG:
                // Returns the static COM, which checkDevice may have changed when the XBANG
                // instance was constructed.
                Path = COM;
                break;
            case SENTER907:
                Path = "/dev/ttysWK2";
                break;
            case ALPS_KT45Q:
                Path = "/dev/ttyMT2";
                break;
            case Urovo_31:
                Path = "/dev/ttySAC3";
                break;
            case Urovo_31Q:
                Path = "/dev/ttyHSL2";
                break;
            case K06SS_A:
                Path = "/dev/ttyMT3";
                break;
            case SENTER907_PDA_T8939:
                Path = "/dev/ttyHSL1";
                break;
		default:
			break;
		}
		return Path;
	}
}
