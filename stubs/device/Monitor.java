// Stand-in for the fetal heart monitor (a Bluetooth device, not rebuilt here). It advertises as
// "eFM<serial>" with the manufacturer data the app's device list marks as BLE, offers a service
// (FFA8: notify FFA9, write FFAA) and also takes a serial (SPP) link. It sends packets of
// 0x55 0xAA, command, length, data, checksum: about 4 heart-rate samples a second (fhr, toco,
// movement, flags, battery), the mother's heart rate, its version and its sound channel, from a
// simulated state: a baseline with small variation, an acceleration with a movement every 3
// minutes, a contraction every 4 minutes. It answers the app's commands: manual movement mark (0x10),
// toco reset (0x11), volume (0x12) and sound channel (0x13).
package device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Monitor implements BleManager.Peripheral {
    public static final UUID SERVICE = UUID.fromString("0000FFA8-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY = UUID.fromString("0000FFA9-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE = UUID.fromString("0000FFAA-0000-1000-8000-00805F9B34FB");
    /** Samples a second. */
    static final int RATE = 4;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mMac;
    public String name = "eFM602021080218";
    public int baseline = 140;
    public int battery = 4;
    public int volume;
    public int channel = 1;
    /** Toco after the last reset. */
    public int tocoBase = 10;
    private int mTick;
    private boolean mManualMark, mResetMark;
    private BleManager.Notifier mNotifier;
    private OutputStream mSerialOut;
    /** Commands the app sent, for whoever inspects the device. */
    public final List<Integer> received = new ArrayList<>();

    public Monitor(String mac) {
        mMac = mac;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getMac() {
        return mMac;
    }

    @Override
    public byte[] getAdvertisement() {
        byte[] name = this.name.getBytes();
        byte[] record = new byte[name.length + 9];
        // manufacturer data A8 11 10 21 marks a BLE monitor; then the complete local name
        record[0] = 5;
        record[1] = (byte) 0xFF;
        record[2] = (byte) 0xA8;
        record[3] = 0x11;
        record[4] = 0x10;
        record[5] = 0x21;
        record[6] = (byte) (name.length + 1);
        record[7] = 0x09;
        System.arraycopy(name, 0, record, 8, name.length);
        return record;
    }

    @Override
    public List<BluetoothGattService> getServices() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        return services;
    }

    @Override
    public void onConnectionChanged(boolean connected, BleManager.Notifier notifier) {
        mNotifier = notifier;
        link(connected);
    }

    /** A serial link: what the app writes comes in on fromApp, what the monitor sends goes to toApp. */
    public void attachSerial(InputStream fromApp, OutputStream toApp) {
        mSerialOut = toApp;
        new Thread(() -> {
            byte[] buffer = new byte[64];
            try {
                for (int n; (n = fromApp.read(buffer)) > 0; ) {
                    // a read may hold several packets back to back
                    for (int at = 0; at + 5 <= n; ) {
                        int end = Math.min(n, at + (buffer[at + 3] & 0xFF) + 5);
                        byte[] packet = java.util.Arrays.copyOfRange(buffer, at, end);
                        mHandler.post(() -> onWrite(WRITE, packet));
                        at = end;
                    }
                }
            } catch (IOException e) {
                // link closed
            }
            mHandler.post(() -> {
                mSerialOut = null;
                link(false);
            });
        }, "monitor-serial").start();
        mHandler.post(() -> link(true));
    }

    private void link(boolean connected) {
        mHandler.removeCallbacks(mSample);
        if (connected) {
            mTick = 0;
            send(0x03, "V1.0.2".getBytes());
            send(0x04, (byte) 0);
            mHandler.postDelayed(mSample, 1000 / RATE);
        }
    }

    @Override
    public void onWrite(UUID characteristic, byte[] data) {
        if (data.length < 5 || (data[0] & 0xFF) != 0x55 || (data[1] & 0xFF) != 0xAA) {
            return;
        }
        int command = data[2] & 0xFF;
        int value = data.length > 5 ? data[4] & 0xFF : 0;
        received.add(command);
        switch (command) {
            case 0x10:
                mManualMark = true;
                break;
            case 0x11:
                tocoBase = value;
                mResetMark = true;
                break;
            case 0x12:
                volume = value;
                break;
            case 0x13:
                channel = value;
                break;
            default:
                break;
        }
    }

    private void send(int command, byte... data) {
        byte[] packet = new byte[data.length + 5];
        packet[0] = 0x55;
        packet[1] = (byte) 0xAA;
        packet[2] = (byte) command;
        packet[3] = (byte) data.length;
        int sum = command + data.length;
        for (int i = 0; i < data.length; i++) {
            packet[4 + i] = data[i];
            sum += data[i] & 0xFF;
        }
        packet[packet.length - 1] = (byte) sum;
        if (mNotifier != null) {
            mNotifier.notify(NOTIFY, packet);
        }
        OutputStream out = mSerialOut;
        if (out != null) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                mSerialOut = null;
            }
        }
    }

    private final Runnable mSample = new Runnable() {
        @Override
        public void run() {
            int second = mTick / RATE;
            boolean acceleration = second % 180 >= 60 && second % 180 < 80;
            int fhr = baseline + (int) Math.round(5 * Math.sin(mTick / 7.0)) + (acceleration ? 20 : 0);
            int phase = second % 240;
            int toco = tocoBase + (phase < 60 ? (int) (50 * Math.sin(Math.PI * phase / 60)) : 0);
            int afm = acceleration ? 40 : 5;
            boolean autoMark = acceleration && second % 180 == 60 && mTick % RATE == 0;
            int status1 = 3 | (autoMark ? 1 << 2 : 0) | (mManualMark ? 1 << 3 : 0) | (mResetMark ? 1 << 4 : 0);
            int status2 = battery | 1 << 4 | 1 << 6 | 1 << 7;
            mManualMark = false;
            mResetMark = false;
            send(0x01, (byte) fhr, (byte) 0, (byte) Math.min(100, toco), (byte) afm, (byte) status1, (byte) status2);
            if (mTick % RATE == 0) {
                send(0x02, (byte) 82);
            }
            mTick++;
            mHandler.postDelayed(this, 1000 / RATE);
        }
    };
}
