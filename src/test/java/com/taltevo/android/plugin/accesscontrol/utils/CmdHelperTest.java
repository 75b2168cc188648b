/*
 * Exercises the lock command helper over a simulated Bluetooth LE lock. A receiver in the test
 * reacts to the plugin's broadcasts: it marks the connection, turns on indications once services
 * are found, pushes the remaining packets one write at a time, and parses each indicated reply.
 * `CmdHelper` keeps its outgoing packets and their next index in static fields, and
 * `AccessConstants` holds the static connection flag and current command. Both are read and
 * written by the helper and this receiver, so setUp resets them before each test. Parsed replies
 * reach a result listener that records each one as "err/state/cmd/subCmd/text".
 */
package com.taltevo.android.plugin.accesscontrol.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taltevo.android.plugin.accesscontrol.AccessConstants;
import com.taltevo.android.plugin.bt.helper.BleConstants;
import com.taltevo.android.plugin.bt.helper.BleHelper;
import com.taltevo.android.plugin.bt.helper.BleHelperTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CmdHelperTest {

    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String SERVICE = "8D96A006-0001-64C2-0001-9ACC4838521C";
    private static final String WRITE = "8D96B001-0001-64C2-0001-9ACC4838521C";
    private static final String INDICATE = "8D96B002-0001-64C2-0001-9ACC4838521C";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The 20-byte payload sent with command 8; it lands at bytes 7 to 26 of the frame.
     */
    private static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    /**
     * Bytes of each completed write, in order, read from the shadow GATT when the write broadcast
     * arrives.
     */
    private final List<byte[]> written = new ArrayList<>();
    private BluetoothGatt gatt;

    // does with the broadcasts what MainFragment does
    private final BroadcastReceiver fragment = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.taltevo.android.plugin.bt.gatt_connected":
                    AccessConstants.isConnectDevice = true;
                    break;
                case "com.taltevo.android.plugin.bt.service_discovered":
                    BleHelper.getInstance().listenIndicationChange(ADDRESS, SERVICE, INDICATE);
                    // On discovery the pending open command is resent, because the first send only
                    // started the connection.
                    if (AccessConstants.curCmd == 8) {
                        CmdHelper.getInstance().sendCmd(ADDRESS, 8, (byte) 0, KEY);
                    }
                    break;
                case "com.taltevo.android.plugin.bt.characteristic_write":
                    written.add(shadowOf(gatt).getLatestWrittenBytes());
                    // Each write-complete broadcast sends the next stored packet. The 28-byte
                    // frame therefore goes out as two writes, one started by the helper and one by
                    // this receiver.
                    if (CmdHelper.nextWritePackageIndex < CmdHelper.writeData.length) {
                        BleHelper.getInstance().writeData(CmdHelper.writeData[CmdHelper.nextWritePackageIndex], ADDRESS, SERVICE, WRITE);
                        CmdHelper.nextWritePackageIndex++;
                    }
                    break;
                case "com.taltevo.android.plugin.bt.characteristic_changed":
                    // Indicated bytes are parsed into a message and handed to `readCmd`, which
                    // reports to the result listener.
                    CmdHelper.getInstance().readCmd(CmdHelper.getInstance().parseMsg(intent.getByteArrayExtra("VALUE")));
                    break;
            }
        }
    };

    @Before
    public void setUp() {
        // These flags are static and outlive a test, so they are reset before each one.
        AccessConstants.isConnectDevice = false;
        AccessConstants.curCmd = 0;
        BleHelperTest.allowBleService(app);
        BleHelper.getInstance().startBleService(app);
        app.registerReceiver(fragment, BleConstants.getIntentFilter());
        shadowOf(Looper.getMainLooper()).idle();

        CmdHelper.getInstance().setCmdReadResultListener(new CmdHelper.CmdReadResultListener() {
            @Override
            public void cmdReadResult(int err, int cmdState, byte cmd, byte subCmd, Object cmdText) {
                results.add(err + "/" + cmdState + "/" + cmd + "/" + subCmd + "/" + cmdText);
            }
        });
    }

    @After
    public void tearDown() {
        BleHelper.getInstance().stopBleService(app);
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void openDoorConnectsFirstThenWritesEveryPacketAndReadsTheReply() {
        // Nothing is connected yet, so this only opens a GATT connection and remembers command 8
        // as current.
        CmdHelper.getInstance().sendCmd(ADDRESS, 8, (byte) 0, KEY);

        BluetoothDevice lock = adapter().getRemoteDevice(ADDRESS);
        assertEquals(1, shadowOf(lock).getBluetoothGatts().size());
        assertEquals(8, AccessConstants.curCmd);

        // the lock's side: its service with the write and the indicate characteristics
        gatt = shadowOf(lock).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic indicate = new BluetoothGattCharacteristic(UUID.fromString(INDICATE),
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        indicate.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(indicate);
        // Services must be registered before the connection change, so the discovery that follows
        // can find the write and indicate characteristics.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(indicate);

        shadowOf(lock).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        // Indications are on: the lock's descriptor was written with the enable value before any
        // command bytes.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, indicate.getDescriptor(CCCD).getValue());
        // A5 | cmd 08 | sub 00 | state 0000 | length 0014 | key | checksum A5^08^14^(1^..^20) = AD
        byte[] frame = new byte[28];
        frame[0] = (byte) 0xA5;
        frame[1] = 8;
        frame[6] = 20;
        System.arraycopy(KEY, 0, frame, 7, 20);
        // The XOR of 1 through 20 equals 20 (0x14), which cancels the length byte, so the checksum
        // reduces to A5^08 = AD.
        frame[27] = (byte) 0xAD;
        assertEquals(2, written.size());
        assertArrayEquals(Arrays.copyOfRange(frame, 0, 20), written.get(0));
        // The frame is split at 20 bytes: the first write carries bytes 0 to 19 and the second
        // bytes 20 to 27.
        assertArrayEquals(Arrays.copyOfRange(frame, 20, 28), written.get(1));

        // the lock indicates "opened"
        indicate.setValue(new byte[]{(byte) 0xA5, 8, 0, 0, 0, 0, 0, (byte) 0xAD});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, indicate);
        shadowOf(Looper.getMainLooper()).idle();
        // The reply A5 08 00 0000 0000 AD has state 0, no text and checksum A5^08 = AD, so it
        // reports no error.
        assertEquals(Arrays.asList("0/0/8/0/null"), results);
    }

    @Test
    public void repliesGiveTheirStateTextOrAnError() {
        CmdHelper helper = CmdHelper.getInstance();
        // state 261 (0105), text "ok"
        helper.readCmd(helper.parseMsg(new byte[]{(byte) 0xA5, 8, 0, 1, 5, 0, 2, 'o', 'k', (byte) 0xAF}));
        // state 1027 (0403), sub-cmd 2, padded to a full packet
        helper.readCmd(helper.parseMsg(new byte[]{(byte) 0xA5, 8, 2, 4, 3, 0, 0, (byte) 0xA8, 0, 0, 0, 0}));
        // In the frames above, 0x0105 gives 261 and 0x0403 gives 1027. The first checksum is
        // A5^08^01^05^02^'o'^'k' = AF, which matches. This copy ends in AE, a wrong checksum.
        helper.readCmd(helper.parseMsg(new byte[]{(byte) 0xA5, 8, 0, 1, 5, 0, 2, 'o', 'k', (byte) 0xAE}));
        // This frame declares two text bytes but carries one and has no checksum byte.
        helper.readCmd(helper.parseMsg(new byte[]{(byte) 0xA5, 8, 0, 1, 5, 0, 2, 'o'}));
        // A frame that does not start with A5.
        helper.readCmd(helper.parseMsg(new byte[]{0x5A, 8, 0, 0, 0, 0, 0, 0x52}));
        // Good frames give error 0 with state and text; zero-length text gives null. A wrong
        // checksum gives error 2, while a short frame or a wrong first byte gives error 1, with
        // every other field zero.
        assertEquals(Arrays.asList("0/261/8/0/ok", "0/1027/8/2/null", "2/0/0/0/null", "1/0/0/0/null", "1/0/0/0/null"), results);

        // connected as far as MainFragment knows, but the lock is gone: connect again instead of writing
        AccessConstants.isConnectDevice = true;
        helper.sendCmd(ADDRESS, 8, (byte) 0, KEY);
        // The stale connected flag is cleared, no packets are prepared, and the helper opens one
        // fresh connection instead of writing.
        assertFalse(AccessConstants.isConnectDevice);
        assertNull(CmdHelper.writeData);
        assertEquals(1, shadowOf(adapter().getRemoteDevice(ADDRESS)).getBluetoothGatts().size());
    }
}
