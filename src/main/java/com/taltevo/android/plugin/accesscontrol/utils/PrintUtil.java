/*
 * Writes a byte array to the debug log as its length in brackets followed by its hex digits, or as
 * the word null.
 */
package com.taltevo.android.plugin.accesscontrol.utils;

import com.taltevo.android.developer.ELog;

/**
 * Logs byte arrays as hex.
 */
public class PrintUtil {

    public static void printArray(String tag, byte[] data) {
        if (data == null) {
            ELog.d(tag, "null");
        } else {
            ELog.d(tag, "[" + data.length + "] " + DataUtil.bytesToHexString(data));
        }
    }
}
