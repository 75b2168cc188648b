package com.taltevo.android.plugin.accesscontrol.utils;

/**
 * Byte array helpers of the door access.
 */
public class DataUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** The bytes as upper-case hex, two digits each, no separators; null for null. */
    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * The bytes in reverse order as upper-case hex. An advertisement holds a 128-bit service UUID
     * little-endian, so in the result it reads as the UUID's hex digits without dashes.
     */
    public static String reverseByteArrayToString(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] reversed = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            reversed[i] = data[data.length - 1 - i];
        }
        return bytesToHexString(reversed);
    }
}
