/*
 * Checks that the Bluetooth LE helper binds its service, broadcasts each lock its scan finds, and
 * reports a scan state when the scan ends. `allowBleService` makes binding possible under
 * Robolectric, and the lock command tests reuse it. Scan callbacks and the scan period run on the
 * main looper, which the test idles by hand.
 */
package com.taltevo.android.plugin.bt.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.taltevo.android.plugin.accesscontrol.utils.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every plugin broadcast received, in order of arrival.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final List<Integer> scanStates = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    /** A phone with Bluetooth LE on which BleHelper can bind BleService (the plugin's other tests use it too). */
    public static void allowBleService(Application app) {
        // Without the LE feature flag the helper cannot use Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Binding to `BleService` returns the binder of a service set up here, since there is no
        // real system to start it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                Robolectric.setupService(BleService.class).onBind(null));
    }

    @Before
    public void bindService() {
        allowBleService(app);
        BleHelper.getInstance().startBleService(app);
        app.registerReceiver(receiver, BleConstants.getIntentFilter());
        // Idling delivers the bind callback, so the helper holds the service before any test step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbindService() {
        BleHelper.getInstance().stopBleService(app);
    }

    @Test
    public void scanBroadcastsFoundLocksAndEndsWithState2AfterItsPeriod() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BleHelper.getInstance().setBleScanListener(new BleHelper.BleScanListener() {
            @Override
            public void bleScanStateResult(int state) {
                scanStates.add(state);
            }
        });
        // Starts a 3000 ms scan; the third argument is passed as null.
        BleHelper.getInstance().scanDevice(true, 3000, null);

        // the lock advertises its service id 8D96A006-0001-64C2-0001-9ACC4838521C (little-endian, AD type 0x07)
        byte[] record = {0x02, 0x01, 0x06, 0x11, 0x07,
                0x1C, 0x52, 0x38, 0x48, (byte) 0xCC, (byte) 0x9A, 0x01, 0x00,
                (byte) 0xC2, 0x64, 0x01, 0x00, 0x06, (byte) 0xA0, (byte) 0x96, (byte) 0x8D};
        BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Feeds one advertisement through the single registered LE scan callback, as the adapter
        // would.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, record);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, broadcasts.size());
        Intent found = broadcasts.get(0);
        assertEquals("com.taltevo.android.plugin.bt.device_found", found.getAction());
        assertEquals(lock, found.getExtras().getParcelable("DEVICE"));
        assertEquals(-60, found.getExtras().getInt(BluetoothDevice.EXTRA_RSSI));
        assertArrayEquals(record, found.getExtras().getByteArray("SCAN_RECORD"));
        // Reversing the whole record gives the little-endian service id in the order this string
        // checks.
        assertTrue(DataUtil.reverseByteArrayToString(record).contains("8D96A006000164C200019ACC4838521C"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(scanStates.isEmpty());
        // The scan period ends at exactly 3000 ms: at 2999 nothing is reported, at 3000 state 2 is
        // reported and the scan callback is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(2), scanStates);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // with Bluetooth off the scan ends at once
        shadowOf(adapter).setEnabled(false);
        BleHelper.getInstance().scanDevice(true, 3000, null);
        // With the adapter off, state 2 comes back at once without waiting out the period.
        assertEquals(Arrays.asList(2, 2), scanStates);
    }
}
