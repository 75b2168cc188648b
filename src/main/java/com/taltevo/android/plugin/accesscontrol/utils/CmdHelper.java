package com.taltevo.android.plugin.accesscontrol.utils;

import com.taltevo.android.plugin.accesscontrol.AccessConstants;
import com.taltevo.android.plugin.bt.helper.BleHelper;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The lock's command protocol. A command and the lock's reply are both one frame:
 * <pre>
 * byte 0       0xA5 (header)
 * byte 1       cmd
 * byte 2       sub-cmd
 * bytes 3-4    state, big-endian (0 in commands; the result in replies)
 * bytes 5-6    length n of the data, big-endian
 * bytes 7..    data (n bytes)
 * byte 7+n     checksum: XOR of bytes 0 .. 6+n
 * </pre>
 * A command goes out in packets of {@link #PACKAGE_SIZE} bytes: {@link #sendCmd} writes the first, and each
 * characteristic_write broadcast writes {@code writeData[nextWritePackageIndex++]}. A reply comes in one indication.
 * Open door (cmd 8) carries the door key; reply states: 0 opened, 16 send again, 261 key expired,
 * 1024 bad key, 1025 bad key type, 1026 bad kid, 1027 check failed.
 */
public class CmdHelper {

    public static final byte HEADER = (byte) 0xA5;
    public static final int HEAD_LENGTH = 7;
    public static final int PACKAGE_SIZE = 20;

    /** Errors given to the listener with a reply. */
    public static final int ERR_NONE = 0;
    public static final int ERR_FRAME = 1;
    public static final int ERR_CHECKSUM = 2;

    /** Cleared by MainFragment when the lock disconnects. */
    public static boolean openDoorIsWorking = false;
    /** The packets of the command being written. */
    public static byte[][] writeData;
    /** The next packet of {@link #writeData} to write. */
    public static int nextWritePackageIndex;

    private static CmdHelper sInstance;

    private CmdReadResultListener mCmdReadResultListener;

    public static synchronized CmdHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CmdHelper();
        }
        return sInstance;
    }

    private CmdHelper() {
    }

    public void setCmdReadResultListener(CmdReadResultListener listener) {
        mCmdReadResultListener = listener;
    }

    /**
     * Sends a command to the lock. Without a connection it connects instead; the caller sends the
     * command ({@link AccessConstants#curCmd}) again once the services are discovered.
     */
    public void sendCmd(String address, int cmd, byte subCmd, byte[] data) {
        AccessConstants.curCmd = cmd;
        nextWritePackageIndex = 0;
        if (!AccessConstants.isConnectDevice) {
            writeData = null;
            BleHelper.getInstance().connectBleDevice(address);
            return;
        }

        writeData = splitPackages(buildFrame(cmd, subCmd, data));
        try {
            BleHelper.getInstance().writeData(writeData[0], address, AccessConstants.SERVICE_UUID, AccessConstants.WRITE_UUID);
        } catch (IllegalStateException e) {
            // the connection is gone: connect again
            AccessConstants.isConnectDevice = false;
            writeData = null;
            BleHelper.getInstance().connectBleDevice(address);
            return;
        }
        nextWritePackageIndex = 1;
    }

    /** Decodes a reply frame; a frame that is cut short, has no header or a wrong checksum gives an error. */
    public CmdMsg parseMsg(byte[] msg) {
        if (msg == null || msg.length < HEAD_LENGTH + 1 || msg[0] != HEADER) {
            return new CmdMsg(ERR_FRAME, 0, (byte) 0, (byte) 0, null);
        }
        int length = ((msg[5] & 0xFF) << 8) | (msg[6] & 0xFF);
        if (msg.length < HEAD_LENGTH + length + 1) {
            return new CmdMsg(ERR_FRAME, 0, (byte) 0, (byte) 0, null);
        }
        if (checksum(msg, HEAD_LENGTH + length) != msg[HEAD_LENGTH + length]) {
            return new CmdMsg(ERR_CHECKSUM, 0, (byte) 0, (byte) 0, null);
        }
        int state = ((msg[3] & 0xFF) << 8) | (msg[4] & 0xFF);
        return new CmdMsg(ERR_NONE, state, msg[1], msg[2], Arrays.copyOfRange(msg, HEAD_LENGTH, HEAD_LENGTH + length));
    }

    /** Hands a decoded reply to the listener: error, state, cmd, sub-cmd and the data as text (null when empty). */
    public void readCmd(CmdMsg msg) {
        if (mCmdReadResultListener == null) {
            return;
        }
        String text = msg.data == null || msg.data.length == 0 ? null : new String(msg.data, Charset.forName("UTF-8"));
        mCmdReadResultListener.cmdReadResult(msg.err, msg.state, msg.cmd, msg.subCmd, text);
    }

    static byte[] buildFrame(int cmd, byte subCmd, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] frame = new byte[HEAD_LENGTH + length + 1];
        frame[0] = HEADER;
        frame[1] = (byte) cmd;
        frame[2] = subCmd;
        frame[5] = (byte) (length >> 8);
        frame[6] = (byte) length;
        if (length > 0) {
            System.arraycopy(data, 0, frame, HEAD_LENGTH, length);
        }
        frame[HEAD_LENGTH + length] = checksum(frame, HEAD_LENGTH + length);
        return frame;
    }

    static byte[][] splitPackages(byte[] frame) {
        int count = (frame.length + PACKAGE_SIZE - 1) / PACKAGE_SIZE;
        byte[][] packages = new byte[count][];
        for (int i = 0; i < count; i++) {
            packages[i] = Arrays.copyOfRange(frame, i * PACKAGE_SIZE, Math.min(frame.length, (i + 1) * PACKAGE_SIZE));
        }
        return packages;
    }

    private static byte checksum(byte[] frame, int end) {
        byte sum = 0;
        for (int i = 0; i < end; i++) {
            sum ^= frame[i];
        }
        return sum;
    }

    /** A decoded reply. */
    public static class CmdMsg {
        public final int err;
        public final int state;
        public final byte cmd;
        public final byte subCmd;
        public final byte[] data;

        CmdMsg(int err, int state, byte cmd, byte subCmd, byte[] data) {
            this.err = err;
            this.state = state;
            this.cmd = cmd;
            this.subCmd = subCmd;
            this.data = data;
        }
    }

    public interface CmdReadResultListener {
        void cmdReadResult(int err, int cmdState, byte cmd, byte subCmd, Object cmdText);
    }
}
