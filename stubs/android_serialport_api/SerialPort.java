package android_serialport_api;

/**
 * STAND-IN for a serial-port library; RfidPower only declares a field of this type.
 */
public class SerialPort {
}
