/*
 * Robolectric shadow for BluetoothDevice: opening an RFCOMM socket builds the usual shadow socket,
 * then hands its output sink and input feeder to each registered Monitor peripheral whose MAC
 * matches this device's address.
 */
package io.dcloud;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.clj.fastble.BleManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

import device.Monitor;

/**
 * The host's radio for classic Bluetooth: a serial (RFCOMM) socket to a device in range is wired to
 * that device's stand-in (registered in robolectric.properties).
 */
@Implements(BluetoothDevice.class)
public class SerialRadio extends ShadowBluetoothDevice {
    /**
     * Robolectric injects the real device here; its address selects the peripheral.
     */
    @RealObject
    private BluetoothDevice mDevice;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        for (BleManager.Peripheral peripheral : BleManager.PERIPHERALS) {
            // The MAC match ignores case. Several matching Monitors each get the same streams, and
            // with no match the socket stays unattached.
            if (peripheral instanceof Monitor && peripheral.getMac().equalsIgnoreCase(mDevice.getAddress())) {
                ((Monitor) peripheral).attachSerial(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
            }
        }
        return socket;
    }
}
