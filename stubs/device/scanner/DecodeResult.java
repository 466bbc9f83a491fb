package device.scanner;

/**
 * A decode of the Nautiz X4's scanner service: the service fills it in aDecodeGetResult.
 */
public class DecodeResult {
    /** The service's symbology id, a character code such as 'd' for EAN-13; 0 when nothing was read. */
    public byte symId;
    public int decodeLength;
    public byte[] decodeBytesValue;

    /** The decoded text, or READ_FAIL when nothing was read. */
    @Override
    public String toString() {
        return decodeBytesValue == null ? "READ_FAIL" : new String(decodeBytesValue, 0, decodeLength);
    }
}
