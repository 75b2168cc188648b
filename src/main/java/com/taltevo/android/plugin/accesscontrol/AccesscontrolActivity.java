/*
 * Lists nearby door locks the user holds keys for, and opens one when it is tapped. onCreate loads
 * the cached keys, registers a receiver for the Bluetooth broadcasts and starts a scan. The
 * receiver adds matching devices, keeps AccessConstants.isConnectDevice current and drives the
 * command exchange with CmdHelper. A tap sends CMD_OPEN_DOOR with that lock's key; the remaining
 * packages go out one per write callback through CmdHelper's static write state.
 */
package com.taltevo.android.plugin.accesscontrol;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.plugin.accesscontrol.model.KeyItem;
import com.taltevo.android.plugin.accesscontrol.model.LockDevice;
import com.taltevo.android.plugin.accesscontrol.model.UserKey;
import com.taltevo.android.plugin.accesscontrol.utils.CacheDoorKey;
import com.taltevo.android.plugin.accesscontrol.utils.CmdHelper;
import com.taltevo.android.plugin.accesscontrol.utils.DataUtil;
import com.taltevo.android.plugin.bt.helper.BleConstants;
import com.taltevo.android.plugin.bt.helper.BleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby locks the user has keys for; tapping one opens it (CmdHelper, as shaking does).
 */
public class AccesscontrolActivity extends BaseFragmentActivity implements CmdHelper.CmdReadResultListener {

    /**
     * mLocks runs parallel with the adapter's labels: both gain an entry together, so a tapped
     * position indexes mLocks.
     */
    private final List<LockDevice> mLocks = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private UserKey mUserKey;
    /**
     * The lock from the last tap. It is reused to resend the command once a connection is set up,
     * and to disconnect in onDestroy.
     */
    private String mDeviceAddress;
    private String mDeviceKey;

    public static void actionActivity(Context context, int type, int from) {
        context.startActivity(new Intent(context, AccesscontrolActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.accesscontrol_title));
        setContentView(R.layout.activity_accesscontrol);
        final TextView empty = (TextView) findViewById(R.id.tv_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.list_locks);
        listView.setEmptyView(empty);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDoor(mLocks.get(position).getDeviceAddress(), mLocks.get(position).getDeviceKey());
            }
        });

        // onDeviceFound drops every device while mUserKey or its key list is null.
        mUserKey = CacheDoorKey.loadCacheDoorkey(this);
        // The receiver is registered before the scan starts so that found-device broadcasts reach
        // it; onDestroy unregisters it.
        registerReceiver(mReceiver, BleConstants.getIntentFilter());
        BleHelper.getInstance().setBleScanListener(new BleHelper.BleScanListener() {
            @Override
            public void bleScanStateResult(int state) {
                if (state == BleConstants.SCAN_STATE_FINISHED) {
                    // The empty view only shows while the list is empty, so this text appears only
                    // when the scan ended with no matching lock.
                    empty.setText(R.string.accesscontrol_no_lock);
                }
            }
        });
        // The scan length is SHAKE_SCAN_PERIOD, 3000 ms, the same length a shake uses.
        BleHelper.getInstance().scanDevice(true, AccessConstants.SHAKE_SCAN_PERIOD, null);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        // Only a tapped lock gets disconnected. The shared flag is reset here because the
        // receiver, already unregistered, will not see a disconnect broadcast.
        if (mDeviceAddress != null) {
            AccessConstants.isConnectDevice = false;
            BleHelper.getInstance().disconnectBleDevice(mDeviceAddress);
        }
        super.onDestroy();
    }

    /** Adds a found lock that the user has a key for. */
    private void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
        // A device qualifies when its reversed scan record contains the service UUID without
        // dashes, and its MAC address matches a key item's address, compared case-insensitively.
        String record = DataUtil.reverseByteArrayToString(scanRecord);
        if (record == null || !record.contains(AccessConstants.SERVICE_UUID.replace("-", ""))
                || mUserKey == null || mUserKey.getKeyItems() == null) {
            return;
        }
        for (KeyItem keyItem : mUserKey.getKeyItems()) {
            if (device.getAddress().equalsIgnoreCase(keyItem.getMacAddress())) {
                LockDevice lock = new LockDevice();
                lock.setDeviceName(device.getName());
                lock.setDeviceAddress(device.getAddress());
                lock.setDeviceKey(keyItem.getKey());
                // The duplicate check relies on LockDevice's equals, so repeated scan hits for one
                // lock add only one row.
                if (!mLocks.contains(lock)) {
                    mLocks.add(lock);
                    // The row label falls back to the MAC address when the device reports no name.
                    mAdapter.add(lock.getDeviceName() == null ? lock.getDeviceAddress() : lock.getDeviceName());
                }
                // The first matching key item wins; later key items for the same address are
                // ignored.
                return;
            }
        }
    }

    /** While another lock is connected, CmdHelper's write fails and it connects to this one instead. */
    private void openDoor(String deviceAddress, String deviceKey) {
        mDeviceAddress = deviceAddress;
        mDeviceKey = deviceKey;
        CmdHelper.getInstance().setCmdReadResultListener(this);
        // The key is kept as Base64 text and decoded to bytes for each command.
        CmdHelper.getInstance().sendCmd(deviceAddress, AccessConstants.CMD_OPEN_DOOR, (byte) 0x00, Base64.decode(deviceKey, Base64.DEFAULT));
    }

    @Override
    public void cmdReadResult(int err, int cmdState, byte cmd, byte subCmd, Object cmdText) {
        // Errors and replies to other commands are ignored.
        if (err != 0 || cmd != AccessConstants.CMD_OPEN_DOOR) {
            return;
        }
        // State 16 resends the open command to the stored lock, and state 0 reports success. Any
        // other state shows a failure toast that includes the state number.
        if (cmdState == 16) {
            openDoor(mDeviceAddress, mDeviceKey);
        } else if (cmdState == 0) {
            ToastManager.showToastShort(this, R.string.accesscontrol_opened);
        } else {
            ToastManager.showToastShort(this, getString(R.string.accesscontrol_open_failed, cmdState));
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BleConstants.ACTION_DEVICE_FOUND:
                    onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BleConstants.EXTRA_DEVICE),
                            intent.getByteArrayExtra(BleConstants.EXTRA_SCAN_RECORD));
                    break;
                case BleConstants.ACTION_GATT_CONNECTED:
                    AccessConstants.isConnectDevice = true;
                    break;
                case BleConstants.ACTION_GATT_DISCONNECTED:
                    AccessConstants.isConnectDevice = false;
                    break;
                case BleConstants.ACTION_SERVICE_DISCOVERED:
                    // Service discovery only leads to a command after a tap has chosen a lock.
                    if (mDeviceAddress == null) {
                        return;
                    }
                    // Indications are enabled before the command is sent again, so the lock's
                    // reply can arrive as a characteristic-changed broadcast.
                    BleHelper.getInstance().listenIndicationChange(mDeviceAddress, AccessConstants.SERVICE_UUID, AccessConstants.INDICATION_UUID);
                    openDoor(mDeviceAddress, mDeviceKey);
                    break;
                case BleConstants.ACTION_CHARACTERISTIC_CHANGED:
                    // Each indicated value is taken from EXTRA_VALUE, parsed, and handed to
                    // CmdHelper's readCmd.
                    CmdHelper.getInstance().readCmd(CmdHelper.getInstance().parseMsg(intent.getByteArrayExtra(BleConstants.EXTRA_VALUE)));
                    break;
                case BleConstants.ACTION_CHARACTERISTIC_WRITE:
                    // Each write callback sends the next package. Nothing is sent when there is no
                    // pending data or when the index has passed the last package.
                    if (CmdHelper.writeData == null || CmdHelper.nextWritePackageIndex >= CmdHelper.writeData.length) {
                        return;
                    }
                    BleHelper.getInstance().writeData(CmdHelper.writeData[CmdHelper.nextWritePackageIndex], mDeviceAddress,
                            AccessConstants.SERVICE_UUID, AccessConstants.WRITE_UUID);
                    // Example: with three packages and the index at 1, this callback sends package
                    // 1 and moves the index to 2. The callback after package 2 finds the index at
                    // 3 and sends nothing.
                    CmdHelper.nextWritePackageIndex++;
                    break;
            }
        }
    };
}
