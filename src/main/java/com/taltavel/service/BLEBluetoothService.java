package com.taltavel.service;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * BLE 连接胎心仪：数据从通知特征值来，命令写到写特征值；断开时报告 "-1"
 */
public class BLEBluetoothService extends BluetoothBaseService {
    public static final String SERVICE = "0000FFA8-0000-1000-8000-00805F9B34FB";
    public static final String NOTIFY = "0000FFA9-0000-1000-8000-00805F9B34FB";
    public static final String WRITE = "0000FFAA-0000-1000-8000-00805F9B34FB";
    private final IBinder mBinder = new BluetoothBinder();
    private BleDevice mBleDevice;
    private boolean mCancelled;

    public class BluetoothBinder extends Binder {
        public BluetoothBaseService getService() {
            return BLEBluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void start() {
        mCancelled = false;
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().connect(mDevice.getAddress(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                status("-1");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                mBleDevice = bleDevice;
                BleManager.getInstance().notify(bleDevice, SERVICE, NOTIFY, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        onConnected();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        status("-3");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        onBytes(data, data.length);
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                mBleDevice = null;
                if (!mCancelled) {
                    status("-1");
                }
            }
        });
    }

    @Override
    public void reconnectBluetooth() {
        cancel();
        start();
    }

    @Override
    public void cancel() {
        super.cancel();
        mCancelled = true;
        if (mBleDevice != null) {
            BleManager.getInstance().disconnect(mBleDevice);
            mBleDevice = null;
        }
    }

    @Override
    protected void write(byte[] packet) {
        if (mBleDevice != null) {
            BleManager.getInstance().write(mBleDevice, SERVICE, WRITE, packet, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }

                @Override
                public void onWriteFailure(BleException exception) {
                }
            });
        }
    }
}
