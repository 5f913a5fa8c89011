// Stand-in for the FastBle library (com.clj.fastble): a device found by a scan.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice mDevice;
    private final String mName;
    private final int mRssi;

    public BleDevice(BluetoothDevice device, String name, int rssi) {
        mDevice = device;
        mName = name;
        mRssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Returns the name given to the constructor; FastBle reads it from the BluetoothDevice
     * instead.
     */
    public String getName() {
        return mName;
    }

    public String getMac() {
        return mDevice.getAddress();
    }

    public int getRssi() {
        return mRssi;
    }
}
