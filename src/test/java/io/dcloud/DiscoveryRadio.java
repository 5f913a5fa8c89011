/*
 * Shadows BluetoothAdapter so that a classic discovery finds the simulated monitor. After the
 * normal start, each Monitor among BleManager.PERIPHERALS is announced with an ACTION_FOUND
 * broadcast.
 */
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.clj.fastble.BleManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import device.Monitor;

/**
 * The host's radio for classic discovery: a started discovery finds the classic devices in range, the
 * monitor (registered in robolectric.properties).
 */
@Implements(BluetoothAdapter.class)
public class DiscoveryRadio extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        for (BleManager.Peripheral peripheral : BleManager.PERIPHERALS) {
            // Only monitors are announced; other peripherals are not.
            if (peripheral instanceof Monitor) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(peripheral.getMac());
                // The device gets the peripheral's name and a dual type before the broadcast goes
                // out, so a receiver reading it sees both.
                shadowOf(device).setName(peripheral.getName());
                shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            }
        }
        // Returns the shadow's own result, whatever was announced.
        return started;
    }
}
