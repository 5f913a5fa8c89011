// Stand-in for the FastBle library (com.clj.fastble, served only on JitPack): scans, connects, writes
// and notifies through the devices in range. The devices in range are stand-ins that register in
// PERIPHERALS (see stubs/device); no radio is used.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

public class BleManager {
    /** A device in range: advertises a name, offers GATT services, takes writes and sends notifications. */
    public interface Peripheral {
        String getName();

        String getMac();

        List<BluetoothGattService> getServices();

        void onConnectionChanged(boolean connected, Notifier notifier);

        void onWrite(UUID characteristic, byte[] data);

        /** The advertisement (scan record) that a plain Android LE scan sees, or null. */
        default byte[] getAdvertisement() {
            return null;
        }
    }

    public interface Notifier {
        void notify(UUID characteristic, byte[] data);
    }

    private static final BleManager sInstance = new BleManager();
    public static final List<Peripheral> PERIPHERALS = new CopyOnWriteArrayList<>();
    /** Makes the client-side GATT of a connection with the peripheral's services (the host sets it where no radio exists). */
    public static BiFunction<BluetoothDevice, List<BluetoothGattService>, BluetoothGatt> sGattFactory = (device, services) -> {
        BluetoothGatt gatt = device.connectGatt(sInstance.mContext, false, new BluetoothGattCallback() {
        });
        gatt.discoverServices();
        return gatt;
    };

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private Context mContext;
    private BleScanRuleConfig mRule = new BleScanRuleConfig();
    private BleScanState mScanState = BleScanState.STATE_IDLE;
    private Runnable mScanEnd;
    private final List<Connection> mConnections = new CopyOnWriteArrayList<>();

    private static class Connection {
        Peripheral peripheral;
        BleDevice device;
        BluetoothGatt gatt;
        BleGattCallback callback;
        final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    }

    public static BleManager getInstance() {
        return sInstance;
    }

    public void init(Application application) {
        mContext = application;
    }

    public void initScanRule(BleScanRuleConfig config) {
        mRule = config;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private BleDevice found(Peripheral peripheral) {
        // Every found device gets a fixed RSSI of -55 in this stub, whereas FastBle reports the
        // signal strength that the scan actually measured.
        return new BleDevice(adapter().getRemoteDevice(peripheral.getMac().toUpperCase(Locale.ROOT)), peripheral.getName(), -55);
    }

    public BleScanState getScanSate() {
        return mScanState;
    }

    public void scan(BleScanCallback callback) {
        List<BleDevice> results = new ArrayList<>();
        mScanState = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        for (Peripheral peripheral : PERIPHERALS) {
            if (mRule.matches(peripheral.getName())) {
                mMain.postDelayed(() -> {
                    if (mScanState == BleScanState.STATE_SCANNING) {
                        BleDevice device = found(peripheral);
                        results.add(device);
                        callback.onScanning(device);
                    }
                }, 300);
            }
        }
        mScanEnd = () -> {
            mScanEnd = null;
            mScanState = BleScanState.STATE_IDLE;
            callback.onScanFinished(results);
        };
        mMain.postDelayed(mScanEnd, mRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (mScanEnd != null) {
            mMain.removeCallbacks(mScanEnd);
            mScanEnd.run();
        }
    }

    public void scanAndConnect(BleScanAndConnectCallback callback) {
        callback.onScanStarted(true);
        for (Peripheral peripheral : PERIPHERALS) {
            if (mRule.matches(peripheral.getName())) {
                BleDevice device = found(peripheral);
                callback.onScanning(device);
                callback.onScanFinished(device);
                connect(device.getMac(), callback);
                return;
            }
        }
        callback.onScanFinished(null);
    }

    public void connect(String mac, BleGattCallback callback) {
        callback.onStartConnect();
        mMain.postDelayed(() -> {
            for (Peripheral peripheral : PERIPHERALS) {
                if (peripheral.getMac().equalsIgnoreCase(mac)) {
                    Connection connection = new Connection();
                    connection.peripheral = peripheral;
                    connection.device = found(peripheral);
                    connection.callback = callback;
                    connection.gatt = sGattFactory.apply(connection.device.getDevice(), peripheral.getServices());
                    mConnections.add(connection);
                    peripheral.onConnectionChanged(true, (uuid, data) -> mMain.post(() -> {
                        for (Object[] listener : connection.listeners) {
                            if (listener[0].equals(uuid)) {
                                if (listener[1] instanceof BleNotifyCallback) {
                                    ((BleNotifyCallback) listener[1]).onCharacteristicChanged(data);
                                } else {
                                    ((BleIndicateCallback) listener[1]).onCharacteristicChanged(data);
                                }
                            }
                        }
                    }));
                    callback.onConnectSuccess(connection.device, connection.gatt, BluetoothGatt.GATT_SUCCESS);
                    return;
                }
            }
            callback.onConnectFail(new BleDevice(adapter().getRemoteDevice(mac), null, 0), new BleException("device not found: " + mac));
        }, 200);
    }

    private Connection connection(String mac) {
        for (Connection connection : mConnections) {
            if (connection.device.getMac().equalsIgnoreCase(mac)) {
                return connection;
            }
        }
        return null;
    }

    public boolean isConnected(String mac) {
        return connection(mac) != null;
    }

    public void disconnectAllDevice() {
        for (Connection connection : mConnections) {
            mConnections.remove(connection);
            connection.peripheral.onConnectionChanged(false, null);
            connection.callback.onDisConnected(true, connection.device, connection.gatt, 0);
        }
    }

    public void disconnect(BleDevice device) {
        Connection connection = connection(device.getMac());
        if (connection != null) {
            mConnections.remove(connection);
            connection.peripheral.onConnectionChanged(false, null);
            connection.callback.onDisConnected(true, connection.device, connection.gatt, 0);
        }
    }

    private boolean hasCharacteristic(Connection connection, String service, String characteristic) {
        for (BluetoothGattService s : connection.peripheral.getServices()) {
            if (s.getUuid().equals(UUID.fromString(service)) && s.getCharacteristic(UUID.fromString(characteristic)) != null) {
                return true;
            }
        }
        return false;
    }

    public void notify(BleDevice device, String service, String characteristic, android.bluetooth.BluetoothGattCharacteristic gattCharacteristic,
                       BleNotifyCallback callback) {
        Connection connection = connection(device.getMac());
        if (connection == null || !hasCharacteristic(connection, service, characteristic)) {
            callback.onNotifyFailure(new BleException("characteristic not found: " + characteristic));
            return;
        }
        connection.listeners.add(new Object[]{UUID.fromString(characteristic), callback});
        mMain.post(callback::onNotifySuccess);
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        notify(device, service, characteristic, null, callback);
    }

    public void indicate(BleDevice device, String service, String characteristic, BleIndicateCallback callback) {
        Connection connection = connection(device.getMac());
        if (connection == null || !hasCharacteristic(connection, service, characteristic)) {
            callback.onIndicateFailure(new BleException("characteristic not found: " + characteristic));
            return;
        }
        connection.listeners.add(new Object[]{UUID.fromString(characteristic), callback});
        mMain.post(callback::onIndicateSuccess);
    }

    public void write(BleDevice device, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        Connection connection = connection(device.getMac());
        if (connection == null || !hasCharacteristic(connection, service, characteristic)) {
            callback.onWriteFailure(new BleException("characteristic not found: " + characteristic));
            return;
        }
        connection.peripheral.onWrite(UUID.fromString(characteristic), data);
        // This stub reports the whole array as packet 1 of 1 before returning. FastBle by default
        // splits data longer than 20 bytes into packets and reports each packet after its GATT
        // write completes.
        callback.onWriteSuccess(1, 1, data);
    }
}
