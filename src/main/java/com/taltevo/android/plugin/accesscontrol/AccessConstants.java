package com.taltevo.android.plugin.accesscontrol;

/**
 * State and constants of the door access over Bluetooth.
 */
public class AccessConstants {

    /** The lock's GATT service; its advertisement carries the same id. */
    public static final String SERVICE_UUID = "8D96A006-0001-64C2-0001-9ACC4838521C";
    /** The characteristic the app writes commands to. */
    public static final String WRITE_UUID = "8D96B001-0001-64C2-0001-9ACC4838521C";
    /** The characteristic the lock indicates its replies on. */
    public static final String INDICATION_UUID = "8D96B002-0001-64C2-0001-9ACC4838521C";

    public static final int CMD_OPEN_DOOR = 8;

    /** How long a shake scans for locks, in milliseconds. */
    public static final int SHAKE_SCAN_PERIOD = 3000;

    /** Whether a lock is connected (set on the gatt_connected / gatt_disconnected broadcasts). */
    public static boolean isConnectDevice = false;

    /** A session key of the current connection; cleared on each new connection (CmdHelper's frames use none). */
    public static byte[] aesRandomKey;

    /** The command last sent; sent again once the connection it waited for is ready. */
    public static int curCmd;
}
