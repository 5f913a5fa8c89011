/*
 * Singleton that holds the one Bluetooth LE link to the device through FastBle's BleManager. It
 * scans, connects, checks the device's custom service, then sends sendCommand traffic through one
 * timed queue and a 10-second heartbeat. Notifications arrive in fragments and are rebuilt into
 * frames that run from byte 0x02 to byte 0x03. dealData turns each frame's ASCII digits into
 * values, which it posts as numbered EventUtils events or stores on the shared mDeviceInfo. A link
 * is usable only after onConnectSuccess replaces mDeviceInfo and notifications are opened. A
 * firmware update is a separate chain of indicate, rename, enter update mode, rescan and hand-over
 * to the DFU library, and isDfu changes how disconnects are handled while it runs.
 */
package com.selviro.ysframework.other;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.SystemClock;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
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
import com.hjq.base.action.HandlerAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.bean.AlarmBean;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.bean.DeviceStateInfo;
import com.selviro.ysframework.bean.JdpgbgBleBean;
import com.selviro.ysframework.bean.PeriodParamBean;
import com.selviro.ysframework.dfu.DfuService;
import com.selviro.ysframework.http.api.DeviceFunctionApi;
import com.selviro.ysframework.http.api.LoadReportApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.event.EventUtils;
import com.selviro.ysframework.ui.drill.base.BaseDrillActivity;
import com.selviro.ysframework.ui.game.activity.BearGameActivity;
import com.selviro.ysframework.ui.game.activity.SharkGameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.dfu.DfuServiceInitiator;

/**
 * HandlerAction supplies post, postDelayed and removeCallbacks, which drive the command queue, the
 * heartbeat, the lease query and the delayed post-connect steps.
 */
public class BleUtils implements HandlerAction {

    private static final String TAG = "BleUtils";
    /**
     * Device of the current or last link. It is only assigned in onConnectSuccess and never set
     * back to null, so after a drop it stays set with isConnect false and its function cleared;
     * null means no link has succeeded yet.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * MACs already reported in the running scan, so each device is posted once; cleared at every
     * startScan.
     */
    private final List<String> mScanResults = new ArrayList<>();
    /**
     * MAC a scan should reconnect to; empty means a plain scan. It is cleared on a successful
     * connect, or when a finished scan never saw it.
     */
    private String awaitReconnectDeviceMac;

    /**
     * FIFO shared by sendCommand, which appends entries, and mCommandSendRun, which writes and
     * removes the head. It is cleared on each new connection, so commands queued for an earlier
     * link are never written to a new one.
     */
    private final List<ByteBean> mCommandList = new ArrayList<>();
    // 记录电疗特殊指令(0x41 ,0x46 ) ,充气 0x51
    private final byte[][] modeProjectCommand = new byte[2][];

    // 依次发送指令队列的任务
    private final Runnable mCommandSendRun = new Runnable() {
        @Override
        public void run() {
            // Queue pump, started once by the constructor and re-posting itself forever. With
            // nothing to send it polls every 50 ms. Otherwise it writes the head and waits that
            // entry's own delay, so sendCommand(x, 500) leaves a 500 ms gap after x. Nothing is
            // removed while disconnected, so leftover entries wait until the next connection
            // clears the list.
            long delayMillis = 50;

            if (isConnected() && !mCommandList.isEmpty()) {
                ByteBean byteBean = mCommandList.get(0);
                delayMillis = byteBean.delay;
                writeData(byteBean.bytes);
                mCommandList.remove(0);
            }

            postDelayed(this, delayMillis);
        }
    };

    // 心跳
    private final Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The heartbeat goes through the queue, so it can wait behind pending commands, and it
            // is only queued while isConnected holds.
            sendCommand(CommandUtils.COMMAND_HEARTBEAT);
            postDelayed(this, 10000);
        }
    };

    private List<Byte> mDataBuffer = new ArrayList<>();
    private String mConnectingDeviceMac;

    private int mSendCount = 3;

    // 查询租赁次数指令，最多发送 2 次
    private final Runnable mSendCountCommand = new Runnable() {
        @Override
        public void run() {
            // Decrementing before the check gives two sends from the count of three: 3 to 2 sends,
            // 2 to 1 sends, 1 to 0 stops, five seconds apart. A 'K' reply removes the pending run,
            // and onDisConnected sets the count back to 3 for the next link.
            mSendCount--;
            if (mSendCount <= 0) {
                return;
            }

            sendCommand(CommandUtils.COMMAND_LEASE_COUNT);

            postDelayed(this, 5000); // 5 秒后再次发送指令
        }
    };
    /**
     * Set once the device-function request for the current link has gone out, so repeated serial
     * replies do not send it again; onDisConnected resets it.
     */
    private boolean isLoadPermision = false;

    /**
     * Queue entry that pairs a command with the pause, in milliseconds, the pump waits after
     * writing it.
     */
    private static class ByteBean {
        public ByteBean(byte[] command, long delay) {
            this.bytes = command;
            this.delay = delay;
        }

        public byte[] bytes;
        public long delay;
    }

    private BleUtils() {
        // File logging is switched on globally, and the queue pump starts here for the whole life
        // of the singleton.
        LogUtils.getConfig().setLog2FileSwitch(true);
        post(mCommandSendRun);
    }

    private static volatile BleUtils instance;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still build a single
     * instance.
     */
    public static BleUtils getInstance() {
        if (instance == null) {
            synchronized (BleUtils.class) {
                if (instance == null) {
                    instance = new BleUtils();
                }
            }
        }
        return instance;
    }

    public boolean isConnecting(String address) {
        // mConnectingDeviceMac is non-empty only from onStartConnect until that attempt succeeds,
        // fails or drops, or until disDevices clears it.
        return !TextUtils.isEmpty(mConnectingDeviceMac) && mConnectingDeviceMac.equals(address);
    }

    public boolean isConnecting() {
        return !TextUtils.isEmpty(mConnectingDeviceMac);
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public boolean isConnected() {
        // The local flag and BleManager's own state must both agree; the flag alone stays true
        // until onDisConnected runs.
        return mDeviceInfo != null
                && mDeviceInfo.getMac() != null
                && mDeviceInfo.isConnect
                && BleManager.getInstance().isConnected(mDeviceInfo.getMac());
    }

    public boolean isConnected(String mac) {
        // Unlike the no-argument form, this ignores isConnect and compares the stored MAC with the
        // given one before asking BleManager.
        return mDeviceInfo != null
                && mDeviceInfo.getMac().equals(mac)
                && BleManager.getInstance().isConnected(mDeviceInfo.getMac());
    }

    public void startScan() {
        startScan("");
    }

    // 开始扫描
    public void startScan(String reconnectDeviceMac) {
        // An empty string gives a plain scan; a MAC makes the scan reconnect to that device.
        awaitReconnectDeviceMac = reconnectDeviceMac;

        mScanResults.clear();

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Event 1006 is posted when the scan starts, whatever the success flag says.
                EventUtils.post(1006);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Each MAC is reported once per scan. When a reconnect MAC is set and nothing is
                // connected, the first newly seen device triggers connect with the stored MAC, not
                // the MAC just found; connect then stops the scan.
                if (!mScanResults.contains(bleDevice.getMac())) {
                    mScanResults.add(bleDevice.getMac());
                    EventUtils.post(1007, new DeviceInfo(bleDevice.getName(), bleDevice.getMac()));

                    if (!TextUtils.isEmpty(awaitReconnectDeviceMac)
                            && !isConnected()) {
                        connect(awaitReconnectDeviceMac);
                    }
                }

            }

            @Override
            public void onScanFinished(List<BleDevice> list) {
                // Event 1008 marks the end of a scan, whether or not anything was found.
                EventUtils.post(1008);


                // 指定连接设备未扫描到，修改期望连接设备mac
                if (!TextUtils.isEmpty(awaitReconnectDeviceMac)
                        && !mScanResults.contains(awaitReconnectDeviceMac)) {
                    // A scan that never saw the wanted device drops the pending reconnect. A scan
                    // that did see it keeps the MAC until onConnectSuccess clears it.
                    awaitReconnectDeviceMac = "";
                }
            }
        });
    }

    public void stopScan() {
        try {
            // Any exception from cancelling is printed and swallowed, so connect can always call
            // this first.
            BleManager.getInstance().cancelScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disDevices() {
        // Event 1005 carries whatever mConnectingDeviceMac holds, the MAC of an attempt in
        // progress or an empty value. It is posted before that field is cleared.
        BleManager.getInstance().disconnectAllDevice();
        EventUtils.post(1005, mConnectingDeviceMac);
        mConnectingDeviceMac = "";
    }

    // 连接设备
    public void connect(final String mac) {

        // Scanning stops first. Any earlier link is dropped when a device has connected before, so
        // the new attempt is the only link.
        stopScan();

        if (mDeviceInfo != null) {
            BleManager.getInstance().disconnectAllDevice();
        }

        BleManager.getInstance().connect(mac, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                // Marks the attempt as in progress for isConnecting and disDevices; event 1001
                // announces it.
                mConnectingDeviceMac = mac;
                EventUtils.post(1001);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                mConnectingDeviceMac = "";
                EventUtils.post(1004, mac);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A device without the custom service or either characteristic is refused with
                // disconnect(true) before mDeviceInfo is replaced.
                BluetoothGattService service = gatt.getService(UUID.fromString("CDEACB80-5235-4C07-8846-93A37EE6B86D"));

                if (service == null) {
                    disconnect(true);
                    return;
                }

                // The first characteristic delivers notifications and the second takes writes;
                // openNotify and writeData address the same pair by UUID string.
                BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(UUID.fromString("CDEACB81-5235-4C07-8846-93A37EE6B86D"));
                BluetoothGattCharacteristic writeCharacteristic = service.getCharacteristic(UUID.fromString("CDEACB82-5235-4C07-8846-93A37EE6B86D"));
                if (notifyCharacteristic == null
                        || writeCharacteristic == null) {
                    disconnect(true);
                    return;
                }

                // Both pending-connection markers are cleared only after the service checks pass.
                mConnectingDeviceMac = "";
                awaitReconnectDeviceMac = "";

                mDeviceInfo = new DeviceInfo(bleDevice.getName(), bleDevice.getMac());
                mDeviceInfo.setBleDevice(bleDevice);
                mDeviceInfo.isConnect = true;

                // Drops commands queued for an earlier link. The state commands resent after
                // reconnect come from modeProjectCommand, not from this list.
                mCommandList.clear();

                // 开启指令监听
                openNotify(notifyCharacteristic);

                // The success event, the saved MAC, the sound, the socket connection and the
                // heartbeat run 500 ms after notifications are requested. The first heartbeat
                // therefore lines up in the queue behind commands that onNotifySuccess has already
                // queued.
                postDelayed(() -> {

                    EventUtils.post(1003, mac);

                    // 记录最后一个连接设备的mac
                    AppSPUtils.saveLastConnectDeviceMac(mac);

                    // 播放连接成功提示
                    SoundUtils.getInstance().play(R.raw.ble_connect_success);

                    // 连接Socket
                    SocketUtils.getInstance().connect();

                    // 启动心跳
                    startHeartbeat();
                }, 500);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Resets the per-link lease-query count and the function-request guard, so the
                // next connection queries both again.
                mSendCount = 3;
                isLoadPermision = false;

                // Clears the connecting marker only when this disconnect belongs to the attempt in
                // progress.
                if (bleDevice.getMac().equals(mConnectingDeviceMac)) {
                    mConnectingDeviceMac = "";
                }

                // 设置设备连接标识为未连接状态
                if (mDeviceInfo != null) {
                    // DeviceInfo is kept rather than nulled, so getDeviceInfo still returns the
                    // old device, now with isConnect false and no function set.
                    mDeviceInfo.isConnect = false;
                    mDeviceInfo.setFunction(null);
                }

                // 升级状态不发出断开提示声
                if (isDfu) {
                    // During an update the drop is expected. No sound plays, and forcing
                    // isActiveDisConnected to true skips the socket disconnect and the reconnect
                    // dialog below.
                    stopHeartbeat();
                    isActiveDisConnected = true;
                } else {
                    SoundUtils.getInstance().play(R.raw.ble_disconnect);
                }

                // 不是主动断开，弹窗提示是否重连
                if (!isActiveDisConnected) {
                    // An unexpected drop stops the heartbeat and the socket. A reconnect is
                    // offered unless the top activity is one of the three drill or game screens
                    // and reports that it is drilling; any other activity counts as not drilling.
                    stopHeartbeat();
                    SocketUtils.getInstance().disconnect();

                    Activity activity = ActivityUtils.getTopActivity();
                    if (activity != null) {
                        boolean drilling = false;
                        if (activity instanceof BaseDrillActivity) {
                            drilling = ((BaseDrillActivity) activity).isDrilling();
                        } else if (activity instanceof BearGameActivity) {
                            drilling = ((BearGameActivity) activity).isDrilling();
                        } else if (activity instanceof SharkGameActivity) {
                            drilling = ((SharkGameActivity) activity).isDrilling();
                        }

                        // 不是训练状态，才弹提示
                        if (!drilling) {
                            showDisconnectDialog(activity, bleDevice.getMac());
                        }
                    }
                }

                // Posted for every disconnect, with the MAC this connect call was made for.
                EventUtils.post(1005, mac);
            }
        });
    }

    private void showDisconnectDialog(Activity activity, String reconnectDeviceMac) {
        // Only AppActivity screens can host the dialog; other activities get nothing. Confirming
        // runs the Bluetooth check, and when it allows a connection, starts a scan that reconnects
        // to the dropped MAC.
        if (!(activity instanceof AppActivity)) {
            return;
        }

        AppActivity appActivity = (AppActivity) activity;

        DialogUtils.showTip(appActivity, R.string.device_disconnect,
                dialog -> MyUtils.startCheckBle(appActivity, canConnect -> {
                    if (canConnect) {
                        startScan(reconnectDeviceMac);
                    }
                }));
    }

    // 监听指令返回数据
    public void openNotify(BluetoothGattCharacteristic characteristic) {

        // Needs mDeviceInfo to already hold the connected BleDevice, which is why onConnectSuccess
        // sets it before calling here.
        BleManager.getInstance().notify(mDeviceInfo.getBleDevice(),
                "CDEACB80-5235-4C07-8846-93A37EE6B86D",
                "CDEACB81-5235-4C07-8846-93A37EE6B86D",
                characteristic,
                new BleNotifyCallback() {
                    // Commands are queued in order: the connected notice, the serial and version
                    // queries, then the remembered mode commands, each followed by the default 200
                    // ms gap. The serial reply is what starts the device-function request in
                    // dealData.
                    @Override
                    public void onNotifySuccess() {
                        // notify 监听开启成功，表示连接成功
                        sendCommand(CommandUtils.COMMAND_BLE_CONNECTED);

                        // 查询设备信息指令
                        sendCommand(CommandUtils.COMMAND_DEV_SERIAL);
                        sendCommand(CommandUtils.COMMAND_DEV_VERSION);


                        // 重连指令 - 电疗 0x41
                        // 重连将项目和频率指令发送给设备
                        for (byte[] cmd : modeProjectCommand) {
                            // Slots that sendCommand never filled are skipped.
                            if (cmd != null && cmd.length > 0) {
                                sendCommand(cmd);
                            }
                        }

                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        LogUtils.e(TAG, "Notify Failure", exception);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] bytes) {
                        if (bytes == null || bytes.length == 0) {
                            return;
                        }

                        // 数据拼接
                        for (byte b : bytes) {
                            // Frames are rebuilt across notifications. Byte 0x02 always starts a
                            // new frame and discards any partial one, bytes before a start are
                            // ignored, and byte 0x03 closes the frame. For example, chunks
                            // {0x02,'G','5'} and {'0',0x03} give one frame 0x02 'G' '5' '0' 0x03,
                            // and a single chunk can carry several frames.
                            if (b == 0x02) {
                                mDataBuffer.clear();
                                mDataBuffer.add(b);
                                continue;
                            }

                            if (mDataBuffer.isEmpty()) {
                                continue;
                            }

                            if (mDataBuffer.get(0) != 0x02) {
                                continue;
                            }

                            mDataBuffer.add(b);

                            if (b != 0x03) {
                                continue;
                            }

                            byte[] data = new byte[mDataBuffer.size()];

                            StringBuilder s = new StringBuilder();
                            for (int i = 0; i < mDataBuffer.size(); i++) {
                                data[i] = mDataBuffer.get(i);
                                s.append(String.format("%02X", mDataBuffer.get(i)));
                            }

                            // The buffer is emptied before parsing. Any exception from dealData is
                            // printed and swallowed, so one bad frame does not stop the rest of
                            // the chunk.
                            mDataBuffer.clear();

                            try {
                                dealData(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * 开始处理数据
     *
     * @param dataArray byte[]
     */
    private void dealData(byte[] dataArray) {

        // Frames keep their 0x02 and 0x03 markers, so index 1 is the command letter and the
        // payload starts at index 2. Frames under three bytes are ignored.
        if (dataArray.length < 3) {
            return;
        }

        // 机器类型处理
        if (dataArray[1] == 'S' && dataArray[2] == 'N' && dataArray.length == 12) {
            // 机器类型
            String type = String.valueOf((char) dataArray[3]);

            // 机器序列号
            StringBuilder serial = new StringBuilder();
            // A serial frame is exactly 12 bytes: start, 'S', 'N', one type character, seven
            // serial digits at indexes 4 to 10, and the end byte. Each digit byte becomes its
            // numeric value, so '0','0','1','2','3','4','5' gives the text 0012345.
            for (int i = 4; i <= 10; i++) {
                int a = dataArray[i] - '0';
                serial.append(a);
            }

            if (TextUtils.isEmpty(type)) {
                LogUtils.e("机器序列号获取失败");
                return;
            }

            // The type is stored under "deviceType" in MMKV on every serial reply, even when the
            // request below is skipped.
            MMKV.defaultMMKV().encode("deviceType", type);

            LogUtils.d("机器序列号", serial.toString(), type);

            // 加载标识，防止多次请求
            if (isLoadPermision) {
                return;
            }
            // Set before the request goes out, so further serial replies are ignored while it
            // runs; it stays set even if the request fails.
            isLoadPermision = true;

            LogUtils.d("机器类型：" + type);

            // The request is keyed by device type and current MAC. Success stores the returned
            // function set on the shared DeviceInfo; a null payload or a failed request drops the
            // link with disconnect(true).
            String mac = BleUtils.getInstance().getDeviceInfo().getBleDevice().getMac();

            EasyHttp.post(MMkSdkManager.getInstance())
                    .api(new DeviceFunctionApi(type, mac))
                    .request(new HttpCallback<HttpData<DeviceFunctionApi.Bean>>(null) {
                        @Override
                        public void onSucceed(HttpData<DeviceFunctionApi.Bean> result) {
                            DeviceFunctionApi.Bean data = result.getData();
                            if (data == null) {
                                ToastUtils.showShort(R.string.no_support_device);
                                disconnect(true);
                                return;
                            }

                            BleUtils.getInstance().getDeviceInfo().setFunction(data.getParam());

                            BleUtils.getInstance().getDeviceInfo().setTeasParam(data.getParam().getTeasParam());

                            // 加载完成权限发布事件
                            EventUtils.post(1015);

                            // 查询设备是否包含租赁功能
                            if (BleUtils.getInstance().getDeviceInfo().getFunction().isLease()) {
                                // A lease count of -1 marks the count as unknown until a 'K' reply
                                // arrives. The first query goes out after 50 ms, and
                                // mSendCountCommand repeats it once more after 5 s if no reply
                                // comes.
                                BleUtils.getInstance().getDeviceInfo().setLeaseCount(-1);
                                postDelayed(mSendCountCommand, 50);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            disconnect(true);
                        }
                    });


            return;
        }

        // All other frames are dispatched on the command letter at index 1; letters not listed are
        // ignored.
        switch (dataArray[1]) { // 指令类型

            case 'A': {
                AlarmBean alarmBean = new AlarmBean();
                // Each alarm field is the hex text of one payload byte, with "30" when the frame
                // is too short. For a 6-byte frame, b, c and d come from indexes 2 to 4, and e to
                // h get "30".
                alarmBean.b = dataArray.length > 3 ? String.format("%02X", dataArray[2]) : "30";
                alarmBean.c = dataArray.length > 4 ? String.format("%02X", dataArray[3]) : "30";
                alarmBean.d = dataArray.length > 5 ? String.format("%02X", dataArray[4]) : "30";
                alarmBean.e = dataArray.length > 6 ? String.format("%02X", dataArray[5]) : "30";
                alarmBean.f = dataArray.length > 7 ? String.format("%02X", dataArray[6]) : "30";
                alarmBean.g = dataArray.length > 8 ? String.format("%02X", dataArray[7]) : "30";
                alarmBean.h = dataArray.length > 9 ? String.format("%02X", dataArray[8]) : "30";

                LogUtils.e(TAG, "Air Leak" + alarmBean.b,
                        "electric1" + alarmBean.c,
                        "electric2" + alarmBean.d,
                        "electric3" + alarmBean.e,
                        "electric4" + alarmBean.f,
                        "electric5" + alarmBean.g,
                        "electric6" + alarmBean.h);

                // 报警数据
                EventUtils.post(2002, alarmBean);
                break;
            }
            case '0':
            case '1':
                // Spo2 数据
                int o2 = byteToInt(dataArray[1], dataArray[2], dataArray[3]);
                // The letter byte is itself the first digit, so both '0' and '1' land here: frame
                // 0x02 '0' '9' '8' 0x03 gives 98, and '1' '0' '0' gives 100.
                EventUtils.post(2004, o2);
                break;
            case 'C':
                // 当前强度(电疗 /* 0x43 */)
                if (dataArray[2] == 0x37) {
                    // 当前温热类型
                    int temperatureHalType = byteToInt(dataArray[5]);
                    LogUtils.e("温热类型=" + temperatureHalType);
                    EventUtils.post(2012, temperatureHalType);
                } else {
                    // 当前强度
                    int strength = byteToInt(dataArray[3], dataArray[4], dataArray[5]);
                    LogUtils.d("强度=" + strength);
                    EventUtils.post(2001, strength);
                }
                break;
            case 'D':
                if (AppConfig.isDebug()) {
                    ToastUtils.showShort("时间设置成功");
                }
                // Event 2014 is posted on every 'D' reply; the toast appears only in debug builds.
                EventUtils.post(2014);
                break;
            case 'E':
                // Needs five bytes so indexes 2 and 3 exist. The sub-code at 2 and the selector at
                // 3 map to event 2015 values 0 to 5, and other combinations post nothing.
                if (dataArray.length < 5) {
                    return;
                }

                // 阀门返回数据、进出气阻测量返回数据
                switch (dataArray[2]) {
                    case 0x39: {
                        // 阀门打开
                        EventUtils.post(2015, 0);
                    }
                    break;
                    case 0x37: {
                        // 进/出气阻开始测量返回
                        if (dataArray[3] == 0x30) {
                            // 进气阻开始测量
                            EventUtils.post(2015, 4);
                        } else if (dataArray[3] == 0x31) {
                            // 出气阻开始测量
                            EventUtils.post(2015, 5);
                        }
                        break;
                    }
                    case 0x36: {
                        // 进/出气阻停止测量返回
                        if (dataArray[3] == 0x30) {
                            // 进气阻停止测量
                            EventUtils.post(2015, 1);
                        } else if (dataArray[3] == 0x31) {
                            // 出气阻停止测量
                            EventUtils.post(2015, 2);
                        } else if (dataArray[3] == 0x32) {
                            EventUtils.post(2015, 3);
                        }
                    }
                    break;
                }
                break;

            case 'F':
                // Seven bytes are required because index 5 is read. Sub-code 0x36 gives "zdy" when
                // byte 3 is 0x31; otherwise byte 5 picks P1 to P6. Sub-code 0x37 gives P7 only
                // when byte 5 is 0x31. Any other input leaves the name empty, and 2011 is still
                // posted with it.
                if (dataArray.length < 7) {
                    return;
                }

                // 功能切换
                if (AppConfig.isDebug()) {
                    ToastUtils.showShort("功能切换成功");
                }

                String projectName = "";
                // P1-P6
                if (dataArray[2] == 0x36) {
                    if (dataArray[3] == 0x31) {
                        projectName = "zdy";
                    } else {
                        switch (dataArray[5]) {
                            case 0x31: // 1
                                projectName = "P1";
                                break;
                            case 0x32: // 2
                                projectName = "P2";
                                break;
                            case 0x33: // 3
                                projectName = "P3";
                                break;
                            case 0x34: //  4
                                projectName = "P4";
                                break;
                            case 0x35: // 5
                                projectName = "P5";
                                break;
                            case 0x36: // 6
                                projectName = "P6";
                                break;
                        }
                    }
                } else if (dataArray[2] == 0x37) {
                    // P7
                    if (dataArray[5] == 0x31) {
                        projectName = "P7";
                    }
                }

                EventUtils.post(2011, projectName);
                break;

            case 'G':

                if (dataArray.length < 4) {
                    return;
                }

                // 电池电量
                int power = byteToInt(dataArray[2]);
                BleUtils.getInstance().getDeviceInfo().setBattery(power);
                EventUtils.post(1012, power);
                break;
            case 'O':

                // 评估数据上报
                JdpgbgBleBean bean = new JdpgbgBleBean();
                // 评估类型标识
                LogUtils.e("评估数据", ConvertUtils.bytes2HexString(dataArray));
                // The sub-code decides which fields are filled. Five digits divided by 100 give
                // two decimals, e.g. '0','1','2','3','4' gives 1234 / 100.0f = 12.34. An unknown
                // sub-code still posts the bean, with no type assigned here.
                switch (dataArray[2]) {
                    case '0':
                        float avg = byteToInt(dataArray[3], dataArray[4], dataArray[5], dataArray[6], dataArray[7]) / 100.0f;
                        float byxs = byteToInt(dataArray[8], dataArray[9], dataArray[10]) / 100.0f;
                        bean.type = 30;
                        bean.avg = avg;
                        bean.byxs = byxs;
                        LogUtils.e("30：avg= " + avg + "，byxs= " + byxs);
                        break;
                    case '1':
                        float kssMax = byteToInt(dataArray[3], dataArray[4], dataArray[5], dataArray[6], dataArray[7]) / 100.0f;
                        float kssRestTime = byteToInt(dataArray[8], dataArray[9], dataArray[10]) / 100.0f;
                        bean.type = 31;
                        bean.kssMax = kssMax;
                        bean.kssRestTime = kssRestTime;
                        LogUtils.e("31：kssMax= " + kssMax + "，kssRestTime= " + kssRestTime);
                        break;
                    case '2':
                        float mssAvg = byteToInt(dataArray[3], dataArray[4], dataArray[5], dataArray[6], dataArray[7]) / 100.0f;
                        float mssByxs = byteToInt(dataArray[8], dataArray[9], dataArray[10]) / 100.0f;
                        float mssRestTime = byteToInt(dataArray[11], dataArray[12], dataArray[13]) / 100.0f;
                        bean.type = 32;
                        bean.mssAvg = mssAvg;
                        bean.mssByxs = mssByxs;
                        bean.mssRestTime = mssRestTime;
                        LogUtils.e("32：mssAvg= " + mssAvg + "，mssByxs= " + mssByxs + "，mssRestTime= " + mssRestTime);
                        break;

                    case '3':
                        float hjxAvg = byteToInt(dataArray[3], dataArray[4], dataArray[5], dataArray[6], dataArray[7]) / 100.0f;
                        float hjxByxs = byteToInt(dataArray[8], dataArray[9], dataArray[10]) / 100.0f;
                        bean.type = 33;
                        bean.hjxAvg = hjxAvg;
                        bean.hjxByxs = hjxByxs;
                        LogUtils.e("33：hjxAvg= " + hjxAvg + "，hjxByxs= " + hjxByxs);
                        break;

                    case '4':
                        // Sub-code '4' keeps three-digit whole numbers, with no division.
                        int pdjFatigue = byteToInt(dataArray[3], dataArray[4], dataArray[5]);
                        int pdjFatigue2 = byteToInt(dataArray[6], dataArray[7], dataArray[8]);
                        int fjInvolvement = byteToInt(dataArray[9], dataArray[10], dataArray[11]);
                        bean.type = 34;
                        bean.pdjFatigue = pdjFatigue;
                        bean.pdjFatigue2 = pdjFatigue2;
                        bean.fjInvolvement = fjInvolvement;
                        LogUtils.e("34：pdjFatigue= " + pdjFatigue + "，pdjFatigue2= " + pdjFatigue2 + "，fjInvolvement= " + fjInvolvement);
                        break;
                }

                EventUtils.post(2010, bean);

                break;
            case 'K':

                // 当前租赁次数
                int count = byteToInt(dataArray[2], dataArray[3], dataArray[4]);
                LogUtils.d(TAG, "租赁次数", count);

                BleUtils.getInstance().getDeviceInfo().setLeaseCount(count);

                // 租赁次数查询返回
                EventUtils.post(1010, count);

                // 成功接收到租赁次数则不再发送
                removeCallbacks(mSendCountCommand);

                break;
            case 'L':

                // 当前音量
                int voice = byteToInt(dataArray[2]);
                LogUtils.d(TAG, "volume", voice);
                EventUtils.post(1009, voice);
                break;
            case 'P':

                if (dataArray[2] == 0x36) {

                    // Pressure-assessment frames need 20 bytes because index 19 is read.
                    if (dataArray.length < 20) {
                        LogUtils.i("数据解析", "压力评估数据错误");
                        return;
                    }

                    // 压力评估
                    int jxy = byteToInt(dataArray[3], dataArray[4], dataArray[5]);
                    int pdssy = byteToInt(dataArray[6], dataArray[7], dataArray[8]);
                    // Two digits times 0.1, e.g. '1','5' gives 15 * 0.1f = 1.5, stored as the text
                    // "1.5" by %.1f.
                    float cxsj = byteToInt(dataArray[9], dataArray[10]) * 0.1f;
                    int cxssy = byteToInt(dataArray[11], dataArray[12], dataArray[13]);


                    // 顺山顺谷 顺山顺谷段时间
                    int ssgs = byteToInt(dataArray[14]);
                    // 顺山顺谷的峰值压力
                    int ksssy = byteToInt(dataArray[15], dataArray[16], dataArray[17]);

                    // Ⅰ档级别
                    int level = byteToInt(dataArray[18]);
                    // Ⅱ档级别
                    int iiLevel = byteToInt(dataArray[19]);


                    // Each level is written to both the i_/ii_ fields and the i_xw_/ii_xw_ fields.
                    LoadReportApi.Bean.ReportParam reportParam = new LoadReportApi.Bean.ReportParam();
                    reportParam.i_level = level;
                    reportParam.ii_level = iiLevel; // Ⅱ档级别
                    reportParam.jxy = jxy;
                    reportParam.pdssy = pdssy;
                    reportParam.i_xw_cxssy = cxssy;
                    reportParam.i_xw_cxsj = String.format("%.1f", cxsj);

                    reportParam.ii_xw_ksssy = ksssy;
                    reportParam.ii_xw_ssgs = ssgs;
                    reportParam.i_xw_level = level;
                    reportParam.ii_xw_level = iiLevel;
                    EventUtils.post(2006, reportParam);
                } else if (dataArray[2] == 0x31) {
                    // 充气压力数据
                    int pressure = byteToInt(dataArray[3], dataArray[4], dataArray[5]);
                    // Inflation pressure is only logged; no event is posted.
                    LogUtils.i("数据解析", "充气气压：" + pressure + " mmHg");
                }

                break;

            // 版本号和版本日期查询返回
            case 'V': {
                // Every part is a single digit. With four digits 1,2,3,4 the short form is
                // "1.2,3.4". An 11-byte frame also carries date digits, e.g. 2,4,0,5, giving the
                // long form "1.2.34,2.4.05".
                int supplierID = byteToInt(dataArray[2]);
                int deviceType = byteToInt(dataArray[3]);
                int mainVersion = byteToInt(dataArray[4]);
                int secVersion = byteToInt(dataArray[5]);

                String version;

                // 有日期的版本号
                if (dataArray.length == 11) {
                    int yearOne = byteToInt(dataArray[6]);
                    int yearTwo = byteToInt(dataArray[7]);
                    int month = byteToInt(dataArray[8]);
                    int day = byteToInt(dataArray[9]);

                    version = "" + supplierID + "." + deviceType + "." + mainVersion + secVersion
                            + "," + yearOne + "." + yearTwo + "." + month + day;
                } else {
                    version = "" + supplierID + "." + deviceType + "," + mainVersion + "." + secVersion;
                }

                LogUtils.d(TAG, "设备版本：", version);


                // 本地记录当前最新的设备版本号
                UserSPUtils.saveDeviceVersion(version);

                // 更新版本号和版本日期
                EventUtils.post(1011, version);
                break;
            }

            // 设备当前运行状态
            case 'W': {
                DeviceStateInfo info = new DeviceStateInfo();
                // Fixed layout: type at 2, project digits 3 to 5, minutes 6 to 7, seconds 8 to 9,
                // strength type at 10, strength 11 to 13. For example '0','5','3','0' at indexes 6
                // to 9 gives (0*10+5)*60 + 3*10+0 = 330 seconds.
                info.type = byteToInt(dataArray[2]);
                info.project = byteToInt(dataArray[3], dataArray[4], dataArray[5]);
                // 分钟两位、秒两位
                info.timeSecond = (byteToInt(dataArray[6]) * 10 + byteToInt(dataArray[7])) * 60
                        + byteToInt(dataArray[8]) * 10 + byteToInt(dataArray[9]);
                info.strengthType = byteToInt(dataArray[10]);
                info.strength = byteToInt(dataArray[11], dataArray[12], dataArray[13]);
                EventUtils.post(1016, info);
                break;
            }

            case 'Y': {
                if (dataArray.length < 7) {
                    return;
                }

                // Sub-code '1' posts 2008 and '2' posts 2009, each with the four digits at indexes
                // 3 to 6, e.g. '0','1','2','0' gives 120; other sub-codes post nothing.
                switch (dataArray[2]) {
                    case '1':
                        EventUtils.post(2008, byteToInt(dataArray[3], dataArray[4], dataArray[5], dataArray[6]));
                        break;
                    case '2':
                        EventUtils.post(2009, byteToInt(dataArray[3], dataArray[4], dataArray[5], dataArray[6]));
                        break;
                }

                break;
            }
            case 'S':

                // Bytes 2 to 5 are not read; the parameters start at index 6, and index 18 is the
                // last one read.
                if (dataArray.length < 20) {
                    return;
                }

                // 当前设备所有项目参数返回 (电疗返回专用)
                PeriodParamBean periodParamBean = new PeriodParamBean();

                periodParamBean.funType = byteToInt(dataArray[6]);     // 功能类型
                periodParamBean.squareType = byteToInt(dataArray[7]); // 方波类型
                periodParamBean.frequency = byteToInt(dataArray[8], dataArray[9], dataArray[10], dataArray[11]); // 频率
                periodParamBean.pulseWidth = byteToInt(dataArray[12], dataArray[13]); // 脉冲宽度
                periodParamBean.waveTime = byteToInt(dataArray[14]); // 波通时间
                periodParamBean.runTime = byteToInt(dataArray[15], dataArray[16]); // 运行时间
                periodParamBean.restTime = byteToInt(dataArray[17], dataArray[18]); // 间歇时间

                EventUtils.post(2013, periodParamBean);
                break;
            case 'I': {
                LogUtils.d(TAG, "设备关机");
                // Only posts 1013; the link state is not changed here.
                EventUtils.post(1013);
                break;
            }
        }
    }


    /**
     * byte -> int
     * <p>
     * 将ASCII数字字符组成的byte数组按十进制转换成int数值。
     */
    private int byteToInt(byte... array) {
        // An empty call gives 0 and a single byte gives its digit. Longer input is weighted from
        // the last byte: ('1','2','3') gives 3*1 + 2*10 + 1*100 = 123. Math.pow returns a double,
        // and the compound += narrows each sum back to int.
        if (array.length == 0) {
            return 0;
        }

        if (array.length == 1) {
            return array[0] - '0';
        }

        int r = 0;
        for (int i = 0; i < array.length; i++) {

            r += (array[array.length - 1 - i] - '0') * Math.pow(10, i);
        }

        return r;
    }


    /**
     * 断开连接
     *
     * @param initiativeDisConnect 是否是主动断开
     */
    public void disconnect(boolean initiativeDisConnect) {
        // The disconnect notice is written directly, not queued, so it goes out ahead of queued
        // commands and before BleManager drops the link; writeData skips it if the device is
        // already marked disconnected. The flag only decides whether the heartbeat stops; the
        // socket is disconnected either way.
        SocketUtils.getInstance().disconnect();

        writeData(CommandUtils.COMMAND_BLE_DISCONNECTED);


        if (initiativeDisConnect) {
            stopHeartbeat();
            SocketUtils.getInstance().disconnect();
        }

        BleManager.getInstance().disconnectAllDevice();
    }


    /**
     * 发送指令
     */
    public void sendCommand(byte[] command) {
        sendCommand(command, 200);
    }

    /**
     * 发送指令
     */
    public void sendCommand(byte[] command, long delayMillis) {
        // An empty command is ignored.
        if (command.length == 0) {
            return;
        }

        // Mode commands are remembered even with no link, so onNotifySuccess can resend them after
        // a reconnect. Slot 0 takes a 5-byte 'A','5' command. Slot 1 holds whichever came last of
        // a 7-byte 'F' command and a 4-byte 'Q' command.
        if (command.length == 5
                && command[1] == 'A'
                && command[2] == '5') {
            // 开启准备状态
            modeProjectCommand[0] = command;
        } else if (command.length == 7
                && command[1] == 'F') {
            // 电疗选择项目和频率
            modeProjectCommand[1] = command;
        } else if (command.length == 4
                && command[1] == 'Q') {
            // 充气
            modeProjectCommand[1] = command;
        }


        // Without a connection the command is only remembered, if it matched above, and never
        // queued.
        if (isConnected()) {
            mCommandList.add(new ByteBean(command, delayMillis));
        }

    }

    // 给设备发送指令
    private void writeData(byte[] command) {
        // Only commands longer than three bytes are logged, both here and on success. The
        // connection check uses the local isConnect flag, not BleManager; a write while
        // disconnected is logged and dropped.
        if (command.length > 3) {
            LogUtils.e("发出的指令：", getCommandStr(command));
        }

        if (mDeviceInfo == null || !mDeviceInfo.isConnect) {
            LogUtils.e(TAG, "指令写入，设备未连接", getCommandStr(command));
            return;
        }

        // Failures are only logged; neither this method nor the queue retries a command.
        BleManager.getInstance().write(
                mDeviceInfo.getBleDevice(),
                "CDEACB80-5235-4C07-8846-93A37EE6B86D",
                "CDEACB82-5235-4C07-8846-93A37EE6B86D",
                command,
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        if (command.length > 3) {
                            LogUtils.e(TAG, "写入成功", getCommandStr(justWrite));
                        }

                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtils.e(TAG, "写入失败", getCommandStr(command), exception.toString());
                    }
                });
    }

    public boolean isScanIng() {
        // Reflects BleManager's scan state, including the scan started by scanDfu.
        return BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING;
    }

    public void startHeartbeat() {
        // Removing any pending beat first keeps one heartbeat chain even when called twice; the
        // first beat is queued at once.
        stopHeartbeat();
        post(mHeartbeatRunnable);
    }

    public void stopHeartbeat() {
        removeCallbacks(mHeartbeatRunnable);
    }

    // OTA
    public boolean isDfu = false;

    /** A step before the device restarts failed: the link is still up, back to normal link handling. */
    private void leaveDfu() {
        // Clearing isDfu makes onDisConnected play its sound and offer reconnects again.
        isDfu = false;
        startHeartbeat();
    }

    public void indicate(String filePath) {
        // The update chain starts by setting isDfu and stopping the heartbeat, then enables
        // indications on the characteristic the later writes use. Each later step runs from the
        // previous step's success callback. A failure at indicate, rename or mode write calls
        // leaveDfu and posts 1017 with a reason.
        isDfu = true;

        stopHeartbeat();

        BleManager.getInstance().indicate(
                mDeviceInfo.getBleDevice(),
                "0000FE59-0000-1000-8000-00805F9B34FB",
                "8ec90003-f315-4f60-9fb8-838830daea50",
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {
                        LogUtils.e("indicate成功");

                        // Pauses 200 ms on the callback's thread before the first write.
                        SystemClock.sleep(200);
                        writeDfuName(filePath);
                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {
                        leaveDfu();
                        EventUtils.post(1017, "indicate失败：" + exception.getDescription());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        LogUtils.e("indicate指令：" + getCommandStr(data));
                    }
                });
    }

    // 0x02 0x0E 变更dfu 名称
    private void writeDfuName(String filePath) {
        // The frame is 0x02, 0x0E and then the bytes of "Medical_Dfuing", 16 bytes in all; scanDfu
        // later filters its scan by that same name.
        byte[] command = new byte[2 + "Medical_Dfuing".getBytes().length];
        int j = 0;
        command[j++] = 0x02;
        command[j++] = 0x0E;

        for (int i = 0; i < "Medical_Dfuing".getBytes().length; i++) {
            command[j++] = "Medical_Dfuing".getBytes()[i];
        }


        BleManager.getInstance().write(
                mDeviceInfo.getBleDevice(),
                "0000FE59-0000-1000-8000-00805F9B34FB",
                "8ec90003-f315-4f60-9fb8-838830daea50",
                command,

                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.e("duf名称修改成功：" + getCommandStr(justWrite));

                        writeDfu(filePath);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        leaveDfu();
                        EventUtils.post(1017, "写入dfu名称失败：" + exception.getDescription());
                    }
                });
    }

    private void writeDfu(String filePath) {

        BleManager.getInstance().write(
                mDeviceInfo.getBleDevice(),
                "0000FE59-0000-1000-8000-00805F9B34FB",
                "8ec90003-f315-4f60-9fb8-838830daea50",
                new byte[]{0x01},

                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtils.e("进入dfu模式成功："
                                + ", " + current + ", " + total
                                + "，发出的指令" + getCommandStr(justWrite));
                        // Success of the single 0x01 byte starts the rescan. From here on, a
                        // failed connect only clears isDfu and posts 1017, without restarting the
                        // heartbeat.
                        scanDfu(filePath);
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        leaveDfu();
                        EventUtils.post(1017, "进入dfu模式失败：" + exception.getDescription());
                    }
                });
    }

    private void scanDfu(String filePath) {
        // The current link is dropped with isDfu set, so onDisConnected plays no sound and shows
        // no dialog. A name-only scan rule is then installed on BleManager, and the scan connects
        // to a device advertising "Medical_Dfuing".
        isDfu = true;
        BleManager.getInstance().disconnectAllDevice();
        LogUtils.e("搜索名称：Medical_Dfuing");

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "Medical_Dfuing")
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
            @Override
            public void onScanFinished(BleDevice scanResult) {
                if (scanResult == null) {
                    EventUtils.post(1017, "dfu设备未搜索到");
                } else {
                    LogUtils.e("dfu设备搜索完成", scanResult.getName());
                }
            }

            @Override
            public void onStartConnect() {
                LogUtils.e("开始连接");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                isDfu = false;
                EventUtils.post(1017, "dfu设备连接失败：" + exception.getDescription());
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                LogUtils.e("连接成功");

                // Settings passed to the DFU library: the bond is not kept, notifications are
                // disabled, packet receipt notifications are off, buttonless secure DFU is
                // allowed, and the firmware comes from the zip path given to indicate.
                DfuServiceInitiator starter = new DfuServiceInitiator(bleDevice.getMac())
                        .setDeviceName(bleDevice.getName())
                        .setKeepBond(false)
                        .setDisableNotification(true)
                        .setPacketsReceiptNotificationsEnabled(false)
                        .setPacketsReceiptNotificationsValue(10)
                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                        .setZip(filePath);

                // From Android 8.0, notifications need a channel, so the library's DFU channel is
                // created on the top activity before the service starts from that same activity.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    DfuServiceInitiator.createDfuNotificationChannel(ActivityUtils.getTopActivity());
                }

                starter.start(ActivityUtils.getTopActivity(), DfuService.class);


            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Any disconnect of the update target ends update mode.
                isDfu = false;
            }

            @Override
            public void onScanStarted(boolean success) {
                LogUtils.e("开始搜索：" + success);
            }

            @Override
            public void onScanning(BleDevice result) {
                LogUtils.e("搜索中：" + result.getName());
            }
        });
    }


    /**
     * 打印指令使用
     *
     * @param data 指令
     * @return String
     */
    private String getCommandStr(byte[] data) {
        // Formats bytes as, for example, "[0x02, 0x41]"; an empty array gives "[]".
        StringBuilder string = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            string.append(String.format("0x%02X", data[i]));

            if (i != data.length - 1) {
                string.append(", ");
            }
        }

        return "[" + string + "]";
    }

}
