/*
 * Runs a firmware update for the connected BLE device. It shows the device name and versions, asks
 * the server for the newest firmware, downloads it through UpdateDialog and passes the file to
 * BleUtils, then mirrors the Nordic DFU service's progress on screen. The device version arrives
 * later as an EventBus MessageEvent after initData sends the version command, and onClick will not
 * check for updates until that version is known. The progress listener is registered in initData
 * and removed in onDestroy, and its callbacks use the views found in initView. Completion, abort
 * and error each clear BleUtils' isDfu flag and reinstall the BLE scan rule.
 */
package com.selviro.ysframework.dfu;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.AppConstant;
import com.selviro.ysframework.http.api.CheckAppVersionUpdateApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.common.dialog.UpdateDialog;
import com.selviro.ysframework.widget.ProgressCircleView;

import java.io.File;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 固件升级界面
 */
public class DfuActivity extends AppActivity

{
    /**
     * View references stay null until initView fills them; the listener, event and click handlers
     * use them without null checks.
     */
    private TextView dfuName = null;
    private TextView dfuHardwareVersion = null;
    private TextView dfuSoftwareVersion = null;
    private TextView dfuSoftwareVersionNew = null;
    private AppCompatButton dfuStart = null;
    private ProgressCircleView dfuProgress = null;
    private TextView dfuProgressText = null;
    private Group dfuUpdateIds = null;
    //DFU升级监听器
    private final DfuProgressListener dfuProgressListener = new DfuProgressListener() {
        // The connecting, connected, process-starting, enabling-DFU-mode, validating,
        // disconnecting and disconnected callbacks only write to the log.
        @Override
        public void onDeviceConnecting(String deviceAddress) {
            LogUtils.e("升级 onDeviceConnecting：" + deviceAddress);
        }

        @Override
        public void onDeviceConnected(String deviceAddress) {
            LogUtils.e("升级 onDeviceConnected：" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            LogUtils.e("升级 onDfuProcessStarting：" + deviceAddress);
        }

        @Override
        public void onDfuProcessStarted(String deviceAddress) {
            LogUtils.e("升级 onDfuProcessStarted：" + deviceAddress);
            // Disabling the button once the service has started keeps a second tap from starting
            // another update check during the transfer.
            dfuStart.setEnabled(false);
        }

        @Override
        public void onEnablingDfuMode(String deviceAddress) {
            LogUtils.e("升级 onEnablingDfuMode：" + deviceAddress);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            LogUtils.e("DFU 升级进度：" + percent);
            // The percent drives both the circle and its label, so a callback with 42 shows a 42
            // percent arc and the text 42%.
            dfuProgress.setProgress(percent);
            dfuProgressText.setText(percent + "%");

        }

        @Override
        public void onFirmwareValidating(String deviceAddress) {
            LogUtils.e("升级 onFirmwareValidating：" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnecting(String deviceAddress) {
            LogUtils.e("升级连接断开中：" + deviceAddress);
        }

        @Override
        public void onDeviceDisconnected(String deviceAddress) {
            LogUtils.e("升级连接断开：" + deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // The shared isDfu flag on the BleUtils singleton is cleared first. Dismissing the
            // success dialog then relaunches the app rather than returning to this screen.
            BleUtils.getInstance().isDfu = false;
            resetBle();
            DialogUtils.showTip(mContext, R.string.dfu_update_succeed, dialog -> AppUtils.relaunchApp());
            dfuStart.setText("升级完成");
            LogUtils.e("升级完成：" + deviceAddress);

        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            BleUtils.getInstance().isDfu = false;
            // Hides the progress group shown at download start and puts the button back in its
            // check-for-update state, so the user can try again.
            dfuUpdateIds.setVisibility(View.GONE);
            dfuStart.setEnabled(true);
            dfuStart.setText("检查更新");
            resetBle();
            DialogUtils.showTip(mContext, R.string.dfu_update_aborted);
            LogUtils.e("升级中止：" + deviceAddress);
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // Same reset as an abort. The error code and message are logged, errorType is not
            // used, and the message is shown as a toast only in debug builds.
            BleUtils.getInstance().isDfu = false;
            dfuUpdateIds.setVisibility(View.GONE);
            dfuStart.setEnabled(true);
            dfuStart.setText("检查更新");
            resetBle();
            DialogUtils.showTip(mContext, R.string.dfu_update_fail);
            LogUtils.e("升级失败：" + deviceAddress + "，" + error + "，" + message);
            if (AppConfig.isDebug())
                ToastUtils.showShort(message);

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dfu;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initView() {
        dfuName = findViewById(R.id.dfuName);
        dfuHardwareVersion = findViewById(R.id.dfuHardwareVersion);
        dfuSoftwareVersion = findViewById(R.id.dfuSoftwareVersion);
        dfuSoftwareVersionNew = findViewById(R.id.dfuSoftwareVersionNew);
        dfuStart = findViewById(R.id.dfuStart);
        dfuProgress = findViewById(R.id.dfuProgress);
        dfuProgressText = findViewById(R.id.dfuProgressText);
        dfuUpdateIds = findViewById(R.id.dfuUpdateIds);
        dfuProgress.setAnimatorEnable(false);
        setOnClickListener(R.id.dfuStart);
    }

    @Override
    protected void initData() {
        // Registered before the version command is sent; onDestroy removes this same listener
        // instance.
        DfuServiceListenerHelper.registerProgressListener(mContext, dfuProgressListener);
        dfuName.setText(BleUtils.getInstance().getDeviceInfo().getName());
        // The reply is not returned here. It comes back as a type 1011 MessageEvent, handled in
        // onMessageEvent.
        BleUtils.getInstance().sendCommand(AppConstant.Command.DEVICE_VERSION);
    }

    /**
     * Software version reported by the device. It stays empty until the 1011 event arrives, and
     * onClick treats empty as not yet known.
     */
    private String deviceVersion = "";

    //启用EventBus订阅的方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // 1011：设备版本信息；1017：升级出错
        if (messageEvent.type == 1011) {
            // The payload is a comma-separated string with hardware first and software second. For
            // example, "2.0,1.3" shows hardware 2.0 and software 1.3 and stores 1.3 for the update
            // comparison. An empty payload changes nothing.
            if (!StringUtils.isEmpty(((String) messageEvent.data))) {
                String[] versions = ((String) messageEvent.data).split(",");
                String hardManufacturerVersion = versions[0];
                String softLoadVersion = versions[1];
                deviceVersion = softLoadVersion;
                dfuHardwareVersion.setText("硬件版本：" + hardManufacturerVersion);
                dfuSoftwareVersion.setText("软件版本：" + softLoadVersion);
            }
        } else if (messageEvent.type == 1017) {
            // An update error sent through the event bus goes into the listener's onError, so the
            // screen resets exactly as for a DFU service error, using the payload's text as the
            // message.
            dfuProgressListener.onError("无", 0, 0, messageEvent.data.toString());
        }
    }


    @Override
    public void onClick(View view) {
        // Returns without a server request when MyUtils.checkConnect is false.
        if (!MyUtils.checkConnect(getContext())) {
            return;
        }

        // Without a device version there is nothing to compare against, so the user sees the
        // already-latest message and no request is made.
        if (TextUtils.isEmpty(deviceVersion)) {
            toast(R.string.latest_new_version);
            return;
        }

        // Debug builds ask for firmware for device type C; release builds use the device type
        // stored under deviceType in MMKV.
        EasyHttp.post(mActivity)
                .api(new CheckAppVersionUpdateApi(AppConfig.isDebug() ? "C" : MMKV.defaultMMKV().decodeString("deviceType")))
                .request(new HttpCallback<HttpData<CheckAppVersionUpdateApi.Bean>>(this) {
                    @Override
                    public void onSucceed(HttpData<CheckAppVersionUpdateApi.Bean> data) {
                        String newVersion = data.getData().getTlgversionVersionname();
                        // Any difference in the version strings counts as an update, not only a
                        // higher one: device 1.3 against server 1.2 still opens the dialog.
                        if (!deviceVersion.equals(newVersion)) {
                            // Progress is reset to zero before the dialog, so an earlier attempt's
                            // percentage is not shown.
                            dfuProgress.setProgress(0);
                            dfuProgressText.setText("0%");
                            dfuSoftwareVersionNew.setText("软件版本：" + newVersion);
                            new UpdateDialog.Builder(mContext)
                                    .setVersionName(newVersion)
                                    .setForceUpdate(false)
                                    .setUpdateLog(data.getData().getTlgversionUpdatecontent())
                                    .setDfuMode(true)
                                    .setDownloadUrl(data.getData().getTlgversionDownloadurl())
                                    .setOnUpdateDownloadListener(new UpdateDialog.OnUpdateDownloadListener() {
                                        @Override
                                        public void onDownloadStart() {
                                            // The progress group becomes visible only when a
                                            // download begins; abort and error hide it again.
                                            dfuUpdateIds.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onDownloadComplete(File apkFile) {
                                            // The downloaded file's absolute path goes to
                                            // BleUtils.indicate. After that, the DFU listener
                                            // callbacks update the button and the progress
                                            // display.
                                            dfuStart.setEnabled(false);
                                            dfuStart.setText("升级中");
                                            BleUtils.getInstance().indicate(apkFile.getAbsolutePath());
                                        }
                                    })
                                    .show();
                        } else {
                            toast(R.string.latest_new_version);
                        }
                    }
                });
    }

    /**
     * Reinstalls the FastBle scan rule after an update ends: device names that fuzzily match
     * Medical, no autoConnect, and a 60000 ms (60 s) scan timeout.
     */
    private void resetBle() {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, "Medical")   // 模糊匹配设备名称
                .setAutoConnect(false)      // 连接时的autoConnect参数
                .setScanTimeOut(60000)              // 扫描超时时间
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so callbacks stop reaching the views of a destroyed
        // activity.
        DfuServiceListenerHelper.unregisterProgressListener(mContext, dfuProgressListener);
        super.onDestroy();
    }
}
