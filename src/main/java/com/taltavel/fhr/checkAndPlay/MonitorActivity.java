/*
 * Runs a live fetal-monitoring session over Bluetooth: it binds a BLE or SPP service chosen by the
 * launching intent and receives samples through a service callback. Each sample is posted to a
 * main-thread Handler that updates the labels, the battery icon and the prompts, while a
 * DataThread timer feeds every second sample to the chart and counts recording time. Between
 * doCheckNow starting a recording and finishRecord ending it, every sample is appended to an
 * LKWaveModel. finishRecord then writes the model as JSON next to the service's MP3 and stores a
 * CheckRecord. It uploads both files through OSS, or through the API as a fallback, and opens
 * PlayActivity.
 */
package com.taltavel.fhr.checkAndPlay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.jjs.elnovo.update.apkupdata.DeviceUtils;
import com.elnovo.jjs.elnovo.utils.LogUtils;
import com.elnovo.jjs.elnovo.utils.YxzAppManager;
import com.elnovo.jjs.elnovo.utils.YxzRouterManager;
import com.dasiku.yibeinuo.R;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.app.base.YxzWebViewActivity;
import com.taltavel.app.vc.record.MainRecordActivity;
import com.taltavel.app.widet.YxzTitleDialog;
import com.taltavel.checkutils.ActivityStack;
import com.taltavel.checkutils.AppUtils;
import com.taltavel.checkutils.FileUtils;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;
import com.taltavel.fhr.setting.SettingAct;
import com.taltavel.greendao.CheckRecord;
import com.taltavel.greendao.RecordDBManager;
import com.taltavel.lmtpdecorder.data.FhrData;
import com.taltavel.lmtpdecorder.data.MhrData;
import com.taltavel.lmtpdecorder.data.VersionData;
import com.taltavel.model.BaseResponse;
import com.taltavel.model.LKWaveModel;
import com.taltavel.model.UpImageOccResponse;
import com.taltavel.model.UploadModel;
import com.taltavel.net.AppConfig;
import com.taltavel.net.MineApiProvider;
import com.taltavel.net.OssService;
import com.taltavel.service.BLEBluetoothService;
import com.taltavel.service.BluetoothBaseService;
import com.taltavel.service.SPPBluetoothService;
import com.taltavel.util.Listener;
import com.taltavel.widget.ConfirmDialog;
import com.taltavel.widget.TipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

/**
 * Callbacks from the service, the timers and the UI all meet in this activity. Shared fields such
 * as heartRate, tocoValue, hasNewData and recordTicks are written on one thread and read on
 * another, so they are handed from one step to the next rather than owned by any single thread.
 */
public class MonitorActivity extends BaseAct implements View.OnClickListener {

    private BluetoothDevice mBtDevice;
    /**
     * The message codes 1 to 7 across these constants and the static ones below must stay
     * distinct, because the single switch in handler dispatches on msg.what.
     */
    private final int MSG_SERVICE_INFOR = 1;
    private final int MSG_SERVICE_DATA = 2;
    public final int REFRESH = 3;
    public final static int BLUETOOTH_DISCONNECT = 7;
    private TextView fhrTv, timingTv, afmTv, tocoTv, tocoValueTv, tv_afm, shoudongTV;
    private BluetoothBaseService mBluetoothBaseService = null;
    private MonitorView mMonitorView;
    private Timer mTimer;

    /**
     * This is the same list object that initView passes to MonitorView.setDataList, so the chart
     * and this activity share it by reference.
     */
    private LinkedList<Listener.TimeData> dataList = new LinkedList<Listener.TimeData>();
    public boolean serveiceBindFlag = false;
    private DataThread dataThread;
    /**
     * heartRate and tocoValue are written by handlerFhrData on the main thread and read by the
     * DataThread timer. heartMhr is written by the mhrData callback.
     */
    private int heartMhr, heartRate, tocoValue;
    private int afm;
    /**
     * This counter holds pending toco-reset marks. Each reset click adds one, and each recorded
     * sample in dispData consumes one, writing 1 into that sample's marker slot.
     */
    private int tocoCounter;
    /**
     * This flips on every new-data tick so that only every second sample is plotted and counted
     * toward recordTicks.
     */
    private int sampleToggle = 0;
    private boolean isRecord;
    private boolean isRefuse;
    private boolean hasUploadBatteryLog = false;
    private boolean isErrorUpload = false;
    private boolean isTipMsg = false;
    String audioLuckFileName;
    private LKWaveModel lkWaveModel;
    public ArrayList<Integer> tmpBuffer = new ArrayList<>();
    long lastUploadTime;
    /**
     * lastUploadTime is stamped in dispData at most once per 15 seconds.
     */
    long lastMessageTime;

    private boolean tocoReady = true;
    /**
     * Once this is set, managerDataToco returns at once, so the GST prompt appears at most once
     * per activity instance.
     */
    private boolean gstShown = false;

    /**
     * status1 and status2 are bit-packed flag bytes built in dispData and passed into each
     * Listener.TimeData that is plotted.
     */
    public byte status1 = 0;
    public byte status2 = 0;
    public byte afmFlag = 0;
    /**
     * This collects toco values only during the first 10 seconds of a recording. managerDataToco
     * later checks whether they were all the same value.
     */
    public ArrayList<Integer> tocoArray = new ArrayList<>();
    public TipDialog tipDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //关闭程序息屏
        setContentView(R.layout.activity_main);
        ActivityStack.getActivityStack().pushActivity(this);

        ImmersionBar.with(this).statusBarColor(R.color.monitor_bar).init();
        setUpNavigationBar(findViewById(R.id.rlv_titleC));
        FileUtils.makeRootDirectory(FileUtils.FHR_Path);
        FileUtils.makeRootDirectory(FileUtils.Record_Path);

        TextView tvTitle = findViewById(R.id.tv_basetitle_cetener);
        tvTitle.setText(UserInfoManager.getBirthWeek(this));
        autoComplete = UserInfoManager.getAutoComplete(this);
        autoIndex = UserInfoManager.getAtCompleteIndex(this);
        // Only the second assignment in each branch takes effect: index 0 gives 1210 seconds,
        // index 1 gives 1810 and any other index gives 2410. refreshFhrData finishes the recording
        // once recordTime exceeds this limit while autoComplete is on.
        if (autoIndex == 0) {
            autoLimit = 20 * 60 + 60;
            autoLimit = 20 * 60 + 10;
        } else if (autoIndex == 1) {
            autoLimit = 30 * 60 + 60;
            autoLimit = 30 * 60 + 10;
        } else {
            autoLimit = 40 * 60 + 60;
            autoLimit = 40 * 60 + 10;
        }
        initDevice();
        initView();
        bindBlueService();
        deviceDialog = new ConfirmDialog.Builder(this, R.layout.dialog_message);

        // This sizes the chart container after setContentView, once the view tree exists.
        updateViewFhr();
    }

    /**
     * The intent must carry device_type: a missing extra gives null, and the equals call below
     * then throws. The progress HUD shown for BLE stays up until CONNECT_SUCCESS or
     * BLUETOOTH_DISCONNECT dismisses it.
     */
    private void initDevice() {
        mBtDevice = getIntent().getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        device_type = getIntent().getStringExtra("device_type");
        if (device_type.equals("ble"))
            showProgressHUD(this, "正在连接医贝诺设备,请耐心等待…");
        device_name = getIntent().getStringExtra("device_name");
        lkWaveModel = new LKWaveModel();
    }

    private void testDevice() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBtDevice = mBluetoothAdapter.getRemoteDevice("00:13:04:B6:C5:4B");
        device_type = "ble";
        device_name = "eFM602021080218";
        lkWaveModel = new LKWaveModel();
    }

    private void initView() {
        timingTv = (TextView) findViewById(com.hjq.shape.R.id.time);
        afmTv = (TextView) findViewById(R.id.afm);
        fhrTv = (TextView) findViewById(R.id.fhr);
        tocoTv = (TextView) findViewById(R.id.toco);
        tocoValueTv = findViewById(R.id.tv_toco);
        tv_afm = (TextView) findViewById(R.id.tv_afm);
        mMonitorView = (MonitorView) findViewById(R.id.fhrview);
        shoudongTV = findViewById(R.id.tv_manua_view);
        shoudongTV.setText("手动胎动:0");
        findViewById(R.id.icon_settings_image).setOnClickListener(this);
        // From here on, MonitorView draws from dataList; the list must never be replaced with a
        // new instance.
        mMonitorView.setDataList(dataList);
        findViewById(R.id.iv_basetitle_leftimg).setOnClickListener(this);
        findViewById(R.id.rlv_toco_reset).setOnClickListener(this);
        findViewById(R.id.rlv_record).setOnClickListener(this);
        findViewById(R.id.rlv_hmBt_monitor).setOnClickListener(this);
        findViewById(R.id.monitor_bar_heart).setOnClickListener(this);
        findViewById(R.id.tv_record_view).setOnClickListener(view -> {
            jumpRecodVC();
        });
        findViewById(R.id.rl_customer).setOnClickListener(view -> {
            lookCustomer();
        });
        // At this point mBluetoothBaseService is still null, so only the toco label is set; the
        // reset mode is sent to the device later by onResume or after a connection.
        updateHeartSettings();
    }

    private void lookCustomer() {
        YxzRouterManager.getInstance().qyuJumpCustomer();
    }

    private void jumpSppError() {
        TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
            finish();
        }, view -> {

        });
        tipDialog.setSureBtnText("确定").setContent("蓝牙服务链接异常,请重启设备,退出App重新进入,进行蓝牙绑定,重新监护。").hideCancel().show(Gravity.BOTTOM);
    }

    /**
     * Opening the record list is refused while a recording runs, because leaving this screen would
     * interrupt the session.
     */
    private void jumpRecodVC() {
        if (isRecord) {
            TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

            }, view -> {

            });
            tipDialog.setSureBtnText("确定").setContent("监护中，切换页面请先停止监护").hideCancel().show(Gravity.BOTTOM);
        } else {
            startActivity(new Intent(this, MainRecordActivity.class));
        }
    }

    private void connectSuccessAlert() {
        // isTipMsg is never reset, so this notice shows at most once per activity, on the first
        // recording start.
        if (isTipMsg) return;
        isTipMsg = true;
        YxzTitleDialog dialog = new YxzTitleDialog(
                this,
                view -> {
                });
        dialog.setTitle("温馨提示").setContent("为了更有效的监测结果,请务必确保设备电力充足并保持开机状态," +
                "并保持在当前监测界面,监测时请保持心态放松、平静").setBtnText("确定").show(Gravity.BOTTOM);
    }

    /**
     * This Handler is created on the main thread, so every case runs on the UI thread. Service
     * callbacks and the timer thread post here instead of touching views directly.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVICE_INFOR:
                    break;
                case MSG_SERVICE_DATA:
                    handlerFhrData(msg);
                    break;
                case REFRESH:
                    refreshFhrData(msg);
                    break;
                case CONNECT_SUCCESS:
                    // A new DataThread starts on every CONNECT_SUCCESS, after the previous one stops.
                    if (dataThread != null) {
                        dataThread.stopSelf();
                    }
                    dataThread = new DataThread();
                    dataThread.start();
                    dismissProgressHUD();
                    Toast.makeText(MonitorActivity.this, "医贝诺链接成功", Toast.LENGTH_SHORT).show();
                    TextView tvTitle = findViewById(R.id.tv_basetitle_cetener);
                    tvTitle.setText(UserInfoManager.getBirthWeek(MonitorActivity.this));
                    break;
                case RECONNECT_BLUE_SPP://断开蓝牙时重新连接
                    uploadLog("蓝牙SPP重新连接");
                    if (mBluetoothBaseService != null) {
                        mBluetoothBaseService.reconnectBluetooth();
                    }
                    // A reconnect first saves a snapshot of the data gathered so far, under a name
                    // tagged "a" for SPP or "r" for BLE, before any more samples arrive.
                    reconnectBluetoothGenerateRecord("a");
                    break;
                case RECONNECT_BLUE_BLE://断开蓝牙时重新连接
                    uploadLog("蓝牙BLE重新连接");
                    if (mBluetoothBaseService != null) {
                        mBluetoothBaseService.reconnectBluetooth();
                    }
                    reconnectBluetoothGenerateRecord("r");
                    break;
                // The data thread is stopped so the chart freezes. The snapshot is tagged "e", and
                // noteDialog lets the user reconnect or quit.
                case BLUETOOTH_DISCONNECT://断开蓝牙时重新连接
                    noteDialog("读取数据异常，蓝牙断开");
                    if (dataThread != null) {
                        dataThread.stopSelf();
                    }
                    if (!isErrorUpload) {
                        isErrorUpload = true;
                    }
                    reconnectBluetoothGenerateRecord("e");
                    dismissProgressHUD();
                    break;
            }
        }
    };

    /**
     * Missing bundle keys read as 0 through Bundle.getInt. Recording time comes from
     * getRecordTime, so the 10-second toco window counts plotted ticks and not wall-clock time.
     */
    private void handlerFhrData(Message msg) {
        heartRate = msg.getData().getInt("fhr1");
        tocoValue = msg.getData().getInt("toco");
        afm = msg.getData().getInt("afm");
        if (isRecord) {
            if (getRecordTime() > 10) {
                managerDataToco();
            } else {
                tocoArray.add(tocoValue);
            }
        }
        // hasNewData is the hand-off to the DataThread timer, which consumes it within 100 ms and
        // plots a TimeData built from the fields set above.
        hasNewData = true;
        // dispData puts afmFlag into the bundle as 0 or 1. Automatic fetal movements are counted
        // only while recording.
        if (isRecord && msg.getData().getInt("afmFlag") == 1) {
            afmCount++;
            afmTv.setText(String.valueOf(afmCount));
            mMonitorView.addAutoBeat();
        }

        /**
         * 电池状态显示
         * */
        int devicePower = msg.getData().getInt("devicePower");
        // The device reports a power level from 0 to 4, and each level maps to a fixed percentage
        // and icon; any other value leaves the battery display unchanged. Level 0 logs once per
        // activity through hasUploadBatteryLog.
        if (devicePower == 0) {
            findViewById(R.id.iv_battery).setBackgroundResource(R.drawable.hb_bettery_5);
            TextView tv = findViewById(R.id.iv_battery_tv);
            tv.setText("1%");
            if (!hasUploadBatteryLog) {
                uploadLog("设备处于低电量");
                hasUploadBatteryLog = true;
            }
        } else if (devicePower == 1) {
            // hasShow limits the low-battery dialog to one appearance. Its cancel button stops the
            // recording through finishRecord.
            if (!hasShow) {
                uploadLog("设备电量低，为了更好的监护体验，请尽快充电！");
                hasShow = true;
                TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

                }, view -> {
                    finishRecord();
                });
                tipDialog.setSureBtnText("确定").setCancelBtnText("暂停监护").setContent("设备电量低，为了更好的监护体验，请尽快充电！").show(Gravity.BOTTOM);
            }
            TextView tv = findViewById(R.id.iv_battery_tv);
            tv.setText("25%");
            ((ImageView) findViewById(R.id.iv_battery)).setBackgroundResource(R.drawable.hb_bettery_20);
        } else if (devicePower == 2) {
            TextView tv = findViewById(R.id.iv_battery_tv);
            tv.setText("50%");
            ((ImageView) findViewById(R.id.iv_battery)).setBackgroundResource(R.drawable.hb_bettery_40);
        } else if (devicePower == 3) {
            TextView tv = findViewById(R.id.iv_battery_tv);
            tv.setText("75%");
            ((ImageView) findViewById(R.id.iv_battery)).setBackgroundResource(R.drawable.hb_bettery_60);
        } else if (devicePower == 4) {
            TextView tv = findViewById(R.id.iv_battery_tv);
            tv.setText("100%");
            ((ImageView) findViewById(R.id.iv_battery)).setBackgroundResource(R.drawable.hb_bettery_80);
        }
        // This runs on every data message, but fhrTimeEnd returns early unless recording, and it
        // shows its dialog only once.
        fhrTimeEnd();
    }

    private boolean hasShow;

    /**
     * This runs when the timer posts REFRESH. Values outside 50 to 240 for heart rate and outside
     * 0 to 100 for toco display as dashes.
     */
    private void refreshFhrData(Message msg) {
        if (heartRate < 50 || heartRate > 240) {
            fhrTv.setText("---");
        } else {
            if (fhrTv != null)
                fhrTv.setText(heartRate + "");
        }
        if (tocoValue > 100 || tocoValue < 0) {
            tocoTv.setText("---");
        } else {
            tocoTv.setText(tocoValue + "");
        }

        if (formatTime != null && isRecord)
            timingTv.setText(formatTime);

        int recordTime = getRecordTime();
        // Worked example: with autoIndex 0, the limit is 1210 seconds, so the recording finishes
        // once getRecordTime returns 1211. hasShowFinishTip keeps finishRecord from running again
        // on later refreshes.
        if (autoComplete && recordTime > autoLimit && !hasShowFinishTip) {
            hasShowFinishTip = true;
            finishRecord();
        }
    }

    private void showAutoFhrEnd() {
        String limitWeek = "";
        if (autoIndex == 0) limitWeek = "20分钟";
        else if (autoIndex == 1) limitWeek = "30分钟";
        else limitWeek = "40分钟";
        try {
            TipDialog dialog = new TipDialog(this, view -> {
                finishRecord();
            }, view -> {

            });
            dialog.setSureBtnText("结束").setCancelBtnText("继续监护").setContent("监护时长已达" + limitWeek + "是否结束监护？").show(Gravity.BOTTOM);
        } catch (Exception e) {
            uploadLog("自动胎心监护停止弹框异常");
            finishRecord();
        }
    }

    /**
     * Called on creation and on every resume, so a change made in SettingAct shows up on return.
     * The stored index maps 0, 1, 2 and 3 to the label values 0, 10, 15 and 20, and any other
     * index shows 0.
     */
    private void updateHeartSettings() {
        if (tocoValueTv == null || tv_afm == null) return;
        int index = UserInfoManager.getFocoIndex(this);
        int foco = 0;
        if (index == 0) foco = 0;
        else if (index == 1) foco = 10;
        else if (index == 2) foco = 15;
        else if (index == 3) foco = 20;
        tocoValueTv.setText("宫缩(" + foco + ")");
        initTocoReset();
    }

    /**
     * Any earlier binding is released first so that only one service is connected to mSCon at a
     * time. The service object is only set later, in onServiceConnected.
     */
    private void bindBlueService() {
        String bleName = "";
        if (device_type != null) {
            if (device_type.equals("ble"))
                bleName = "启动BLE服务";
            else if (device_type.equals("spp"))
                bleName = "启动SPP服务";
        }
        unbindBluerService("绑定蓝牙之前先清空之前的绑定,在" + bleName);
        Intent intent = null;
        if (device_type != null) {
            if (device_type.equals("ble"))
                intent = new Intent(this, BLEBluetoothService.class);
            else if (device_type.equals("spp"))
                intent = new Intent(this, SPPBluetoothService.class);
        }
        // With a null intent, which happens when device_type is neither "ble" nor "spp",
        // bindService has no service to start.
        bindService(intent, mSCon, Context.BIND_AUTO_CREATE);
        serveiceBindFlag = true;
    }

    private ConfirmDialog.Builder deviceDialog;
    private boolean hasShowFinishTip;//结束窗口只弹一次
    private boolean hasShowReconnectDialog;

    private void showReConnectTip() {
        if (hasShowReconnectDialog) return;
        hasShowReconnectDialog = true;
        TextView tvTitle = findViewById(R.id.tv_basetitle_cetener);
        tvTitle.setText("蓝牙断开...");
        TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
            uploadLog("手动重新连接蓝牙");
            reconnectBindService();
            TextView tvTitle2 = findViewById(R.id.tv_basetitle_cetener);
            tvTitle2.setText("蓝牙连接中...");
            hasShowReconnectDialog = false;
        }, view -> {

        });
        tipDialog.setSureBtnText("再次连接").setCancelBtnText("取消").setContent("蓝牙断开链接，请检查监护仪或手机蓝牙，并尝试重新连接").show(Gravity.BOTTOM);
    }

    /**
     * The old service is cancelled and dropped before rebinding, so stale callbacks stop reaching
     * mCallback. bindBlueService then also unbinds mSCon.
     */
    private void reconnectBindService() {
        if (mBluetoothBaseService != null) {
            mBluetoothBaseService.cancel();
            mBluetoothBaseService = null;
        }
        bindBlueService();
    }

    /**
     * hasShowDisconnectDialog keeps repeated disconnect messages from stacking dialogs. It is
     * cleared only when the user picks reconnect, so a later disconnect can prompt again.
     */
    private void noteDialog(String errorNote) {
        if (hasShowDisconnectDialog) return;
        hasShowDisconnectDialog = true;
        TextView tvTitle = findViewById(R.id.tv_basetitle_cetener);
        tvTitle.setText("蓝牙断开...");
        TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
            uploadLog("手动重新连接蓝牙");
            reconnectBindService();
            hasShowDisconnectDialog = false;
            TextView tvTitle2 = findViewById(R.id.tv_basetitle_cetener);
            tvTitle2.setText("蓝牙连接中...");
        }, view -> {
            closeRecord();
        });
        tipDialog.setSureBtnText("再次连接").setCancelBtnText("退出监测").setContent("蓝牙断开连接，请检查监护仪或手机蓝牙，并尝试再次连接，重新监护").show(Gravity.BOTTOM);

    }

    /**
     * The gathered data is saved to local storage and the database without upload, because of the
     * false argument, and the activity then closes.
     */
    private void closeRecord() {
        uploadLog("蓝牙断开后没有继续监护");
        if (mBluetoothBaseService != null) {
            mBluetoothBaseService.cancel();
            mBluetoothBaseService = null;
        }
        saveFhrData(false);
        finish();
    }

    private boolean hasShowDisconnectDialog = false;//是否显示断开蓝牙弹框

    /**
     * When false, dispData drops every incoming sample. finishRecord clears it and doCheckNow sets
     * it again.
     */
    private boolean isListener = true;
    private ServiceConnection mSCon = new ServiceConnection() {//初始化蓝牙ServiceConnection
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (device_type != null) {
                if (device_type.equals("ble")) {
                    mBluetoothBaseService = ((BLEBluetoothService.BluetoothBinder) service)
                            .getService();
                    uploadLog("蓝牙服务绑定成功BLE");
                } else if (device_type.equals("spp")) {
                    mBluetoothBaseService = ((SPPBluetoothService.BluetoothBinder) service)
                            .getService();
                    uploadLog("蓝牙服务绑定成功SPP");
                }
            }
            mBluetoothBaseService.setBluetoothDevice(mBtDevice);
            mBluetoothBaseService.start();
            mBluetoothBaseService.setCallback(mCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service process dies unexpectedly. Normal unbinding
            // goes through unbindBluerService instead.
            mBluetoothBaseService = null;
            uploadLog("蓝牙服务断开连接");
        }
    };


    /**
     * unbindService throws IllegalArgumentException when mSCon is not bound, as on the first bind.
     * The empty catch absorbs it, but it also skips the flag reset, cancel and log calls that
     * follow the failing line.
     */
    private void unbindBluerService(String tip) {
        try {
            unbindService(mSCon);
            serveiceBindFlag = false;
            if (mBluetoothBaseService != null) {
                mBluetoothBaseService.cancel();
                mBluetoothBaseService = null;
            }
            uploadLog("蓝牙服务解除绑定:" + tip);
        } catch (Exception e) {
        }
    }

    private volatile int aManualCount;
    private volatile int afmCount;

    private void addfmCount() {
        synchronized (this) {
            afmCount++;
            afmTv.setText(String.valueOf(afmCount));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basetitle_leftimg://左上角点击
                backAction();
                break;
            case R.id.rlv_record://开始或结束监护
                openSetting();
                break;
            case R.id.rlv_hmBt_monitor://手动胎动
                addSelfBeat();
                break;
            case R.id.rlv_toco_reset://宫缩复位
                checkTocoReset("宫缩复位点击");
                break;
            case R.id.icon_settings_image://设置界面
                heartSettings();
                break;
            case R.id.monitor_bar_heart:
                jumpBeatWeb();
                break;
        }
    }

    private void jumpBeatWeb() {
        startActivity(new Intent(this, YxzWebViewActivity.class));
    }

    /**
     * A manual movement is recorded in three places: the local counter, the Listener inside the
     * running DataThread, and the chart. setFM then passes it on to the device.
     */
    private void addSelfBeat() {
        if (mBluetoothBaseService != null && dataThread != null) {
            aManualCount++;
            shoudongTV.setText("手动胎动:" + String.valueOf(aManualCount));
            dataThread.listener.beatTimes++;
            mMonitorView.addSelfBeat();
            mBluetoothBaseService.setFM();
        } else {
            Toast.makeText(this, getResources().getString(R.string.start_bluetooth_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The msg argument is not used. tocoCounter makes the next recorded sample in dispData carry a
     * reset mark of 1 in its final slot.
     */
    private void checkTocoReset(String msg) {
        if (mBluetoothBaseService == null) {
            Toast.makeText(this, getResources().getString(R.string.start_bluetooth_connect), Toast.LENGTH_SHORT).show();
            return;
        }
        tocoCounter++;
        mMonitorView.addTocoReset();
        initTocoReset();
    }

    /**
     * The stored index itself is sent as the reset mode, not the 0 to 20 value shown in the label.
     */
    private void initTocoReset() {
        if (mBluetoothBaseService != null) {
            int resetMode = UserInfoManager.getFocoIndex(this);
            mBluetoothBaseService.setTocoReset(resetMode);
        }
    }

    /**
     * While recording, leaving is blocked by an information-only dialog. Otherwise, any data
     * already gathered is saved without upload, the service and timer are shut down, and the
     * activity closes.
     */
    private void backAction() {
        if (isRecord) {
            TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

            }, view -> {

            });
            tipDialog.setSureBtnText("确定").setContent("监护中，切换页面请先停止监护").hideCancel().show(Gravity.BOTTOM);
        } else {
            if (isRecord) {
                uploadLog("监护中，切换页面请先停止监护");
            } else {
                uploadLog("没有监护直接返回");
                saveFhrData(false);
            }
            bleCancel();
            finish();
        }
    }

    /**
     * This writes a record only when at least one sample exists and tlong was set, which
     * doCheckNow does when recording starts.
     */
    private void saveFhrData(boolean needUpload) {
        if (lkWaveModel != null && lkWaveModel.data.size() > 0 && lkWaveModel.tlong != null) {
            generateRecord(needUpload);
        }
    }

    private void heartSettings() {
        if (isRecord) {
            TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

            }, view -> {

            });
            tipDialog.setSureBtnText("确定").setContent("监护中，切换页面请先停止监护").hideCancel().show(Gravity.BOTTOM);
        } else {
            startActivity(new Intent(this, SettingAct.class));
        }
    }


    @Override
    public void onBackPressed() {//按下物理返回按钮
        super.onBackPressed();
        bleCancel();
        finish();
    }

    /**
     * The recording on the service is finished before cancel so that it is finalized before the
     * connection is torn down. The chart is cleared only when a data thread existed.
     */
    private void bleCancel() {
        if (mBluetoothBaseService != null && mBluetoothBaseService.getRecordStatus()) {
            mBluetoothBaseService.recordFinished();
        }
        if (mBluetoothBaseService != null) {
            mBluetoothBaseService.cancel();
        }
        if (dataThread != null) {
            dataThread.stopSelf();
            mMonitorView.clear();
        }
    }


    /**
     * Time thresholds are in seconds from getRecordTime. Under 120 or 1200 seconds, only the
     * cancel button ("force exit") ends the session, through doCheckNow. From 1200 seconds on, the
     * confirm button ends it.
     */
    private void showEndTip() {

        int recordTime = getRecordTime();
        if (recordTime < 2 * 1 * 60) {
            TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

            }, view -> {
                doCheckNow();
            });
            tipDialog.setSureBtnText("继续监护").setCancelBtnText("强制退出").setContent("确定完成本次监护吗？您的监护未满2分钟，不能提交AI评分及医生判读").show(Gravity.BOTTOM);
        } else if (recordTime < 20 * 60) {
            TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {

            }, view -> {
                doCheckNow();
            });
            tipDialog.setSureBtnText("继续监护").setCancelBtnText("强制退出").setContent("本次您的监护未满20分钟，无法提交AI评分及医生判读，请继续监护！").show(Gravity.BOTTOM);
        } else {
            TipDialog tipDialog = new TipDialog(MyActivityManager.getInstance().getCurrentActivity(), view -> {
                doCheckNow();
            }, view -> {

            });
            tipDialog.setSureBtnText("确定").setCancelBtnText("继续监护").setContent("确定完成本次监护吗?").show(Gravity.BOTTOM);
        }
    }

    /**
     * true shows the idle "start" label and icon, and false shows the "stop" label used while
     * recording.
     */
    private void updateRecordView(boolean isStart) {
        if (isStart) {
            ((TextView) findViewById(R.id.tv_record)).setText("开始录制");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_record_btn_yxz);
            ((ImageView) findViewById(R.id.tv_record_img)).setImageBitmap(bitmap);
        } else {
            ((TextView) findViewById(R.id.tv_record)).setText("终止录制");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_stop_btn_yxz);
            ((ImageView) findViewById(R.id.tv_record_img)).setImageBitmap(bitmap);
        }
    }

    /**
     * This toggles the recording. If the service is reading and recording while isRecord is set,
     * it finishes. Otherwise it starts a new recording; if the service is not reading, it rebinds
     * instead.
     */
    private void doCheckNow() {
        if (mBluetoothBaseService.getReadingStatus()) {
            if (mBluetoothBaseService.getRecordStatus() && isRecord) {
                uploadLog("结束监测");
                finishRecord();
            } else {
                uploadLog("开始监测");
                connectSuccessAlert();
                clearData();
                mBluetoothBaseService.setFhrVolume(100);//打开心跳音
                mBluetoothBaseService.recordStart();
                initTocoReset();
                // The service's audio file name doubles as the start timestamp. It must parse as a
                // long, and it is also the base name of both the JSON and the MP3 files.
                audioLuckFileName = mBluetoothBaseService.auduioFileName;
                isRecord = true;
                isListener = true;
                lkWaveModel.data.clear();
                lkWaveModel.tlong = String.valueOf(0);
                lkWaveModel.begindate = Long.parseLong(audioLuckFileName);
                afmCount = 0;
                // recordTicks is reset so getRecordTime starts from zero. afmCount is reset here
                // as well, though clearData only sets its label to dashes.
                recordTicks = 0;
                updateRecordView(false);
                shoudongTV.setText("手动胎动:" + "0");
                //延迟宫缩复位
                Handler handler = new Handler();
                // The toco reset is sent again one second after start, through a Handler bound to
                // the main looper.
                handler.postDelayed(() -> {
                    checkTocoReset("延迟调用宫缩复位");
                }, 1000L);
            }
        } else {
            bindBlueService();
        }
    }

    /**
     * With no service yet, a tap only rebinds; a second tap after connection starts or stops the
     * recording.
     */
    public void openSetting() {
        if (mBluetoothBaseService == null) {
            bindBlueService();
            return;
        }
        startRecord();
    }



    private void startRecord() {
        isErrorUpload = false;
        checkPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Despite its name, this method only routes to the end prompt while recording, or to
     * doCheckNow otherwise.
     */
    public void checkPermission() {
        if (isRecord) {
            showEndTip();
        } else {
            doCheckNow();
        }
    }

    /**
     * isListener is cleared first so dispData stops appending samples before the files are
     * written. generateRecord then saves and uploads.
     */
    private void finishRecord() {
        isRecord = false;
        isListener = false;
        mBluetoothBaseService.recordFinished();
        generateRecord();
        updateRecordView(true);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void clearData() {
        afmTv.setText("---");
        fhrTv.setText("---");
        recordTicks = 0;
        mMonitorView.clear();
    }

    public final static int RECONNECT_BLUE_SPP = 5;
    public final static int RECONNECT_BLUE_BLE = 6;
    public final static int CONNECT_SUCCESS = 4;
    public int autoLimit;
    public boolean autoComplete;
    int autoIndex;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("TAG", "onKeyDown: " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;//返回键已处理，所以return true
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindBluerService("自动");
        if (dataThread != null) {
            dataThread.stopSelf();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateHeartSettings();
        //刷新登陆状态
        YxzRouterManager.refreshLoginStatus();
    }

    /**
     * The chart height scales with screen height, which is capped at the 2252-pixel design height,
     * from a base of 300 dp in pixels, and is capped at 825. Example: on a 1126-pixel-tall screen
     * where dip2px(300) returns 900, the height is ceil(1126 / 2252 × 900) = 450.
     */
    private void updateViewFhr() {
        float screenHeight = DeviceUtils.getScreenHeight(this);
        DeviceUtils.getScreenWidth(this);
        View fhrLL = findViewById(R.id.fhrView_ll);
        ViewGroup.LayoutParams layoutParams = fhrLL.getLayoutParams();
        //UI设计图高
        float bgHeight = 2252;
        if (screenHeight > bgHeight) {
            screenHeight = bgHeight;
        }
        int newValue = (int) Math.ceil(screenHeight / bgHeight * AppUtils.dip2px(this, 300));
        if (newValue > 825) {
            newValue = 825;
        }
        setWH(fhrLL, layoutParams.width, newValue);
    }

    public void setWH(View view, int width, int height) {
        ViewGroup.LayoutParams linearParams = view.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        view.setLayoutParams(linearParams);
    }

    /**
     * The thread does no work itself: run only schedules a 100 ms Timer, and all sampling runs on
     * that Timer's own thread. stopSelf must be called to stop it.
     */
    private class DataThread extends Thread {
        Listener listener = new Listener();
        Timer timer;
        TimerTask timerTask;     //每隔0.1s检查一次，当全局变量hasNewData为true时往数据链表里面发送数据

        DataThread() {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each check consumes the flag, so a data message that arrives while it is
                    // still set is merged with the previous one rather than plotted twice.
                    if (true == hasNewData) {
                        hasNewData = false;

                        if (sampleToggle == 0) {
                            sampleToggle = 1;
                        } else {
                            sampleToggle = 0;
                        }
                        // Example: the data events alternate toggle values 1, 0, 1, 0, so only the
                        // 2nd, 4th, … events are plotted and counted. recordTicks therefore grows
                        // by one for every two data events.
                        if (sampleToggle == 0) {
                            if (isRecord) {
                                recordTicks++;
                            }
                            Listener.TimeData data = new Listener.TimeData(heartRate,
                                    0, tocoValue, heartMhr, status1, status2, afm);
                            mMonitorView.addBeat(data);
                            listener.addBeat(data);
                            // The view refresh is posted to handler because this code runs on the
                            // Timer thread.
                            handler.sendEmptyMessage(REFRESH);//View 重新绘制和数据刷新
                            int recordTime = getRecordTime();
                            formatTime = Listener.formatTime(recordTime);
                        }
                    }
                }
            };
        }

        @Override
        public void run() {
            timer.schedule(timerTask, 0, 100);
        }

        public void stopSelf() {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            // REFRESH messages already queued are removed so no stale refresh runs after the timer
            // stops.
            handler.removeMessages(REFRESH);
        }
    }

    /**
     * This finds the highest count of any single value in tocoArray. If that count covers the
     * whole array, meaning every value is identical or the array is empty, it clears the array and
     * shows GSTIp once. Example: [12, 12, 12] gives max 3 ≥ 3 and shows the prompt; [12, 13, 12]
     * gives 2 < 3 and nothing happens.
     */
    private void managerDataToco() {
        if (gstShown || UserInfoManager.getGSTLine(this)) return;//不显示或者gst下发过不处理数据
        Map<Integer, Integer> countMap = new HashMap<>();
        int max = 0;

        for (int num : tocoArray) {
            int count = countMap.getOrDefault(num, 0) + 1;
            countMap.put(num, count);
            if (count > max) {
                max = count;
            }
        }
        if (max >= tocoArray.size()) {
            if (tocoArray.size() > 0) tocoArray.clear();
            gstShown = true;
            new GSTIp(MyActivityManager.getInstance().getCurrentActivity()).show(Gravity.BOTTOM);
        }

    }

    private static String userToken;
    private String device_type = null;
    private String device_name = null;

    /**
     * The token is cached in a static field, so the first value read in the process is reused by
     * every later instance.
     */
    private String getHeartToken() {
        if (userToken == null) {
            userToken = Application.userToken();
        }
        return userToken;
    }

    private boolean hasNewData = false;
    private String formatTime = null;

    private void tocoData() {
        List<String> names = new ArrayList<>();
        names.add("张三");
        names.add("李四");
        names.add("张三");
        names.add("王五");
        Map<String, Integer> nameCount = names.stream()
                .collect(Collectors.toMap(name -> name, name -> 1, (a, b) -> a + b));
        List<String> duplicates = nameCount.entrySet().stream()
                .filter(entry -> entry.getValue() > 1)
                .map(entry -> entry.getKey())
                .collect(Collectors.toList());
        System.out.println(duplicates);
    }

    public boolean isShowFhrEnd = false;
    public TipDialog fhrEndDialog;

    /**
     * The threshold is AppConfig.aiTimeEnd, in seconds from getRecordTime. isShowFhrEnd, set in
     * showFhrEndDialog, keeps it from showing again.
     */
    private void fhrTimeEnd() {
        if (!isRecord)//监测状态
            return;
        int time = getRecordTime();
        if (time >= AppConfig.aiTimeEnd && !isShowFhrEnd) {
            LogUtils.e("胎心监护时间：" + time);
            String autoStr = "您的监护已达50分钟，监护超过60分钟AI将因数据过多无法分析结果，是否结束监护?";
            showFhrEndDialog(autoStr);
        }
    }

    /**
     * The flag is set before the dialog is built so that data messages arriving while it is open
     * cannot trigger a second one. The cancel button, "end monitoring", finishes the recording.
     * 5000 ms is passed as the dialog's countdown interval.
     */
    public void showFhrEndDialog(String autoStr) {
        isShowFhrEnd = true;
        if (fhrEndDialog != null) {
            fhrEndDialog = null;
        }
        fhrEndDialog = new TipDialog(this, view -> {

        }, view -> {
            uploadLog("结束50分钟监测提示");
            finishRecord();
        });
        fhrEndDialog.setSureBtnText("继续监护").setCancelBtnText("结束监护")
                .setContent(autoStr).setCountDownInterval(5000L).showTime(Gravity.BOTTOM);
    }

    private final Handler TimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countDownTime = (int) msg.obj;
            if (countDownTime == 0) {
                countDownTime = 3;
            }
        }
    };
    private int countDownTime = 3;

    private void timerTask() {
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                countDownTime -= 1;
                Message message = new Message();
                message.obj = countDownTime;
                TimerHandler.sendMessage(message);
            }
        };
        mTimer.schedule(timerTask, 1000);
    }

    private int recordTicks = 0;

    /**
     * recordTicks advances once per plotted sample, and integer division by 2 already floors the
     * result. Example: 2420 ticks give 1210 seconds.
     */
    public int getRecordTime() {
        return (int) (Math.floor(recordTicks / 2));
    }

    /**
     * This is started once for each "-1" status, and each instance runs its own Timer every 25
     * seconds. The first tick sets the service's data-lost flag; if the flag is still set on a
     * later tick, the timer stops and a BLUETOOTH_DISCONNECT message is sent. Unless something
     * clears the flag between ticks, the disconnect fires about 50 seconds after start, or after
     * 25 seconds if the flag was already set.
     */
    private class DataLostDetector {
        Timer timer;

        public DataLostDetector() {
            timer = new Timer();
        }

        public void startCounter() {
            if (timer != null) {
                timer.schedule(new MyTimerTread(), 25 * 1000, 25 * 1000);
            }
        }

        class MyTimerTread extends TimerTask {
            @Override
            public void run() {
                if (mBluetoothBaseService != null) {
                    {
                        if (!mBluetoothBaseService.isDataLostFlag()) {
                            mBluetoothBaseService.setDataLostFlag(true);
                        } else {
                            if (timer != null) {
                                timer.cancel();
                            }
                            handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);
                        }
                    }
                }
            }
        }
    }

    private void realTimeDataUpload() throws Exception {
        String dataString = TextUtils.join(",", tmpBuffer);
        tmpBuffer.clear();
        MineApiProvider.getInstance().realTimeData(String.valueOf(lkWaveModel.begindate), dataString, getHeartToken(), new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {

            }
        });
    }

    BluetoothBaseService.Callback mCallback = new BluetoothBaseService.Callback() {

        @Override
        public void dispInfor(String infor) {
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.clear();
            data.putString("infor", infor);
            msg.setData(data);
            msg.what = MSG_SERVICE_INFOR;
            handler.sendMessage(msg);
        }

        @Override
        public void dispServiceStatus(String status) {
            // Status codes: "0" means connected and starts a fresh DataThread. "-1" reconnects BLE
            // and starts a data-loss watch. "-2" reconnects SPP. "-3" reports a read failure and
            // shows the disconnect dialog.
            if (status != null) {//这里的status表示板子的状态，连接还是断开
                if (status.equals("0")) {
                    handler.sendEmptyMessage(CONNECT_SUCCESS);
                    uploadLog("蓝牙连接成功");
                } else if (status.equals("-1")) {
                    handler.sendEmptyMessage(RECONNECT_BLUE_BLE);
                    new DataLostDetector().startCounter();
                    YxzAppManager.uploadCrashReport("蓝牙连接异常，尝试重新连接BLE");
                } else if (status.equals("-2")) {
                    handler.sendEmptyMessage(RECONNECT_BLUE_SPP);
                    YxzAppManager.uploadCrashReport("蓝牙连接异常，尝试重新连接SPP");
                } else if (status.equals("-3")) {
                    handler.sendEmptyMessage(BLUETOOTH_DISCONNECT);//读取蓝牙数据异常时弹框
                    uploadLog("蓝牙断开连接");
                }
            }
        }

        @Override
        public void dispData(FhrData fhrData) {
            if (System.currentTimeMillis() - lastUploadTime > 15 * 1000) {
                lastUploadTime = System.currentTimeMillis();
            }
            if (!isListener) return;
            // Bits 0–1 hold fhrSignal, bit 2 afmFlag, bit 3 fmFlag and bit 4 tocoFlag. Example:
            // fhrSignal 2 and afmFlag 1 give 2 + 4 = 6.
            status1 = (byte) ((fhrData.fhrSignal & 0X03) + (((fhrData.afmFlag << 2) & 0X04))
                    + (((fhrData.fmFlag << 3) & 0X08)) + ((fhrData.tocoFlag << 4) & 0X10));
            // Bits 0–2 hold devicePower, with bits 4, 5, 6 and 7 for isHaveFhr1, isHaveFhr2,
            // isHaveToco and isHaveAfm. Example: power 3 with fhr1 and toco present gives 3 + 16 +
            // 64 = 83.
            status2 = (byte) ((fhrData.devicePower & 0X07)
                    + (((fhrData.isHaveFhr1 << 4) & 0X010))
                    + (((fhrData.isHaveFhr2 << 5) & 0X020))
                    + (((fhrData.isHaveToco << 6) & 0X040))
                    + (((fhrData.isHaveAfm << 7) & 0X080)));
            // Each recorded sample appends exactly 10 integers in a fixed order, ending with a
            // reserved 0 and a toco-reset mark. Whatever reads the JSON must index by this stride
            // of 10.
            if (isRecord) {
                lkWaveModel.data.add(fhrData.fhr1);
                lkWaveModel.data.add(fhrData.fhr2);
                lkWaveModel.data.add(fhrData.afm & 0xFF);
                lkWaveModel.data.add(fhrData.toco & 0xFF);
                lkWaveModel.data.add(fhrData.fhrSignal & 0xFF);
                lkWaveModel.data.add((fhrData.afmFlag & 0xFF) > 0 ? 1 : 0);
                lkWaveModel.data.add((fhrData.fmFlag & 0xFF) > 0 ? 1 : 0);
                lkWaveModel.data.add(fhrData.devicePower & 0xFF);
                lkWaveModel.data.add(0);
                if (tocoCounter > 0) {
                    tocoCounter--;
                    lkWaveModel.data.add(1);
                } else {
                    lkWaveModel.data.add(0);
                }
                afmFlag = fhrData.afmFlag;
            }
            // Only plain values cross to the main thread in a Bundle; the FhrData object itself is
            // not shared with handler.
            Message msg = Message.obtain();
            Bundle data = new Bundle();
            data.clear();
            data.putInt("fhr1", fhrData.fhr1);
            data.putInt("toco", fhrData.toco);
            data.putInt("afm", fhrData.afm);
            data.putInt("fhrSignal", fhrData.fhrSignal);
            data.putInt("devicePower", fhrData.devicePower);
            data.putInt("isHaveFhr1", fhrData.isHaveFhr1);
            data.putInt("isHaveToco", fhrData.isHaveToco);
            data.putInt("isHaveAfm", fhrData.isHaveAfm);
            data.putInt("afmFlag", (fhrData.afmFlag & 0xFF) > 0 ? 1 : 0);
            msg.setData(data);
            msg.what = MSG_SERVICE_DATA;
            handler.sendMessage(msg);
        }

        @Override
        public void mhrData(MhrData mhrData) {
            heartMhr = mhrData.mhr;
        }

        @Override
        public void channelDataChanged(int channelIndex) {
            Log.e("TAG", "channel：" + channelIndex);
            // Channel 0 maps to playback channel 1 and channel 1 to channel 2; any other index is
            // ignored.
            if (channelIndex == 0) {
                if (mBluetoothBaseService != null)
                    mBluetoothBaseService.playChannel(1);
            } else if (channelIndex == 1) {
                if (mBluetoothBaseService != null)
                    mBluetoothBaseService.playChannel(2);
            }
        }

        @Override
        public void versionDataChanged(VersionData versionData) {
            Log.e("TAG", ("version.main= " + versionData.cmd));
        }
    };

    /**
     * This serializes with fastjson and falls back to Gson on an exception. It writes
     * <begindate>.json in Audio_Path after deleting any old copy, then copies it to Record_Path.
     * It then locates the MP3 and copies it too, and only if that copy is non-empty does it insert
     * a CheckRecord and, when asked, upload.
     */
    private void generateRecord(boolean needUpload) {

        int recordTime = getRecordTime();
        lkWaveModel.tlong = String.valueOf(recordTime);
        String lkRecode = null;
        try {
            lkRecode = JSON.toJSONString(lkWaveModel);
        } catch (Exception e) {
            Gson gson = new Gson();
            lkRecode = gson.toJson(lkWaveModel);
        }

        long begindate = lkWaveModel.begindate;
        String jsonFileName = begindate + ".json";
        String JsonPath = FileUtils.Audio_Path + jsonFileName;
        if (FileUtils.isFileExit(JsonPath)) {
            FileUtils.deleteFile(JsonPath);
        }
        FileUtils.makeFilePath(FileUtils.Audio_Path, jsonFileName);
        boolean isJsonSuc = FileUtils.appendFile(JsonPath, lkRecode);
        if (!isJsonSuc) {
            uploadLog("数据生成失败");
            Toast.makeText(this, "Json 文件生成失败！", Toast.LENGTH_LONG).show();
            return;
        }
        String jsonRecord = FileUtils.Record_Path + jsonFileName;
        if (FileUtils.isFileExit(JsonPath)) {
            FileUtils.copy(JsonPath, jsonRecord);
        } else {
            uploadLog("胎心监护数据生成失败");
            Toast.makeText(this, "胎心监护数据生成失败", Toast.LENGTH_SHORT).show();
            return;
        }

        String audioFileName = audioLuckFileName + ".mp3";
        String audio_Path = FileUtils.Audio_Path + audioFileName;
        // If <audioLuckFileName>.mp3 is missing, FileUtils.getAudioFilePath is asked for another
        // file name based on the JSON name. An empty result stops here, and no database row is
        // written.
        if (!FileUtils.isFileExit(audio_Path)) {
            if (!isErrorUpload) {
                uploadLog("音频文件没有找到");
            }
            audioFileName = FileUtils.getAudioFilePath(jsonFileName, FileUtils.Audio_Path);
            audio_Path = FileUtils.Audio_Path + audioFileName;
        }
        if (TextUtils.isEmpty(audioFileName)) {
            if (!isErrorUpload) {
                uploadLog("音频文件生成失败");
                Toast.makeText(this, "音频文件生成失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String Path = FileUtils.Record_Path + audioFileName;
        FileUtils.copy(audio_Path, Path);

        File mp3File = new File(Path);
        if (mp3File.length() <= 0) {
            if (!isErrorUpload) {
                Toast.makeText(this, "音频文件生成失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Date date = new Date();
        CheckRecord checkRecord = new CheckRecord();
        // The id joins begindate with the current second of the minute, from 0 to 59. Example:
        // begindate 12345 at second 37 gives "12345_37".
        checkRecord.id = String.valueOf(lkWaveModel.begindate) + "_" + String.valueOf(date.getSeconds());
        checkRecord.checkDuration = lkWaveModel.tlong;
        checkRecord.fhrPath = jsonFileName;
        checkRecord.audioPath = audioFileName;
        checkRecord.createTime = System.currentTimeMillis() + "";
        checkRecord.deviceName = device_name;
        RecordDBManager.insertARecord(checkRecord);
        if (needUpload)
            doUpload("", checkRecord, audio_Path);
    }


    /**
     * This writes a snapshot copy to Record_Path named "y_" + current millis + tag + the original
     * name, for both the JSON and the MP3. It inserts no database row and does not upload.
     * Example: with tag "r" and begindate 12345, the JSON copy is "y_<millis>r12345.json".
     */
    private void reconnectBluetoothGenerateRecord(String tag) {
        int recordTime = getRecordTime();
        lkWaveModel.tlong = String.valueOf(recordTime);
        String lkRecode = null;
        try {
            lkRecode = JSON.toJSONString(lkWaveModel);
        } catch (Exception e) {
            Gson gson = new Gson();
            lkRecode = gson.toJson(lkWaveModel);
        }
        long currentTime = System.currentTimeMillis();
        long begindate = lkWaveModel.begindate;
        String jsonFileName = begindate + ".json";
        String JsonPath = FileUtils.Audio_Path + jsonFileName;
        if (FileUtils.isFileExit(JsonPath)) {
            FileUtils.deleteFile(JsonPath);
        }
        FileUtils.makeFilePath(FileUtils.Audio_Path, jsonFileName);
        boolean isJsonSuc = FileUtils.appendFile(JsonPath, lkRecode);
        if (!isJsonSuc) {
            uploadLog(tag + "数据生成失败");
            return;
        }
        String jsonRecord = FileUtils.Record_Path + "y_" + currentTime + tag + jsonFileName;
        if (FileUtils.isFileExit(JsonPath)) {
            FileUtils.copy(JsonPath, jsonRecord);
        } else {
            uploadLog(tag + "胎心监护数据生成失败");
            return;
        }

        String audioFileName = audioLuckFileName + ".mp3";
        String audio_Path = FileUtils.Audio_Path + audioFileName;
        if (!FileUtils.isFileExit(audio_Path)) {
            if (!isErrorUpload) {
                uploadLog("蓝牙重连音频文件没有找到");
            }
            audioFileName = FileUtils.getAudioFilePath(jsonFileName, FileUtils.Audio_Path);
            audio_Path = FileUtils.Audio_Path + audioFileName;
        }
        // The target name is built from audioLuckFileName even when audioFileName fell back to
        // another file. The copy source is audio_Path, which follows that fallback.
        String Path = FileUtils.Record_Path + "y_" + currentTime + tag + audioLuckFileName + ".mp3";
        if (TextUtils.isEmpty(audioFileName)) {
            if (!isErrorUpload) {
                uploadLog("蓝牙重连音频文件生成失败");
            }
            return;
        }
        FileUtils.copy(audio_Path, Path);
    }

    private void generateRecord() {
        generateRecord(true);
    }

    /**
     * The upload runs in steps: get an OSS token, upload the JSON and then the MP3 to OSS,
     * register the record with the server, then open playback. Any OSS failure switches to
     * doUploadFileWithMethod with the same record.
     */
    private void doUpload(String message, CheckRecord checkRecord, String audicPath) {
        //1.先请求oss初始化 2.上传文件 3.添加服务 4.跳转到回放显示检测信息
        showProgressHUD(this, "数据处理中...");
        OssService.getInstance().initOSSToken(new OssService.OSSCallback() {
            @Override
            public void onSuccess() {
                uploadFile(message, checkRecord, audicPath);
            }

            @Override
            public void onFail(String errorMessage) {
                dismissProgressHUD();
                uploadLog("OSS初始化失败" + errorMessage);
                doUploadFileWithMethod("", checkRecord, audicPath);
            }
        });
    }

    /**
     * OSSmethod文件上传
     * */
    private void uploadFile(String message, CheckRecord checkRecord, String audicPath) {
        // One millisecond timestamp names both the OSS objects, so the JSON and MP3 keys share a
        // base name under the user's id.
        String id = System.currentTimeMillis() + "";

        String audioFilePath = "prod/taltavel" + "/audio" + "/" + Application.mUserId + "/" + id + ".mp3";
        String fhrFilePath = "prod/taltavel" + "/fhr" + "/" + Application.mUserId + "/" + id + ".json";

        String fAudioPath = FileUtils.Record_Path + checkRecord.audioPath;
        String fhrLocalPath = FileUtils.Record_Path + checkRecord.fhrPath;

        // The audio is uploaded only after the JSON succeeds. A failure at either step dismisses
        // the HUD and falls back to the API upload path.
        OssService.getInstance().uploadFile(fhrFilePath, fhrLocalPath, new OssService.OSSCallback() {
            @Override
            public void onSuccess() {
                OssService.getInstance().uploadFile(audioFilePath, fAudioPath, new OssService.OSSCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            uploadServiceData(message, audioFilePath, fhrFilePath, checkRecord, audicPath);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        dismissProgressHUD();
                        uploadLog("胎心音文件上传失败:" + errorMessage);
                        doUploadFileWithMethod("", checkRecord, audicPath);
                    }
                });
            }

            @Override
            public void onFail(String errorMessage) {
                dismissProgressHUD();
                uploadLog("胎心文件上传失败:" + errorMessage);
                doUploadFileWithMethod("", checkRecord, audicPath);
            }
        });
    }

    private void showToast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * beginDate is createTime minus the duration in seconds × 1000. Example: createTime 5000000
     * with duration 1800 gives 3200000. If either value fails to parse, the raw createTime string
     * is sent instead. The OSS keys are sent with a leading slash.
     */
    private void uploadServiceData(String message, String audioFilePath, String fhrFilePath, CheckRecord checkRecord, String audicPath) throws JSONException {
        JSONObject serviceData = new JSONObject();
        serviceData.put("enquire", message);
        try {
            //计算开始时间
            String beginDate = String.valueOf(Long.valueOf(checkRecord.createTime) - Long.valueOf(checkRecord.checkDuration) * 1000);
            serviceData.put("beginDate", Long.valueOf(beginDate));
        } catch (Exception e) {
            serviceData.put("beginDate", checkRecord.createTime);//开始时间毫秒
        }
        serviceData.put("timeLong", checkRecord.checkDuration);//时长秒
        serviceData.put("fhrpath", "/" + fhrFilePath);
        serviceData.put("audioPath", "/" + audioFilePath);
        serviceData.put("phoneModel", android.os.Build.MODEL);
        serviceData.put("deviceModel", checkRecord.deviceName);
        serviceData.put("hasAsk", "2");
        serviceData.put("hasAiScore", "2");
        MineApiProvider.getInstance().uploadFhrFile(getHeartToken(), serviceData, new Observer<UploadModel>() {
            @Override
            public void onCompleted() {
                dismissProgressHUD();
            }

            @Override
            public void onError(Throwable e) {
                showNetworkError();
            }

            @Override
            public void onNext(UploadModel uploadModel) {

                // recordId is set to the server's id on success or "" on failure, and either way
                // playback opens with it as serviceId. onError calls showNetworkError and does not
                // open playback.
                if (uploadModel.isSuccess()) {
                    recordId = uploadModel.data.id;
                    uploadLog("数据上传成功:" + recordId);
                } else {
                    uploadLog(uploadModel.msg);
                    recordId = "";
                }
                uploadFileToServiceStatus(checkRecord);
            }
        });
    }

    private String recordId;

    private void uploadFileToServiceStatus(CheckRecord checkRecord) {
        skipToLocal(checkRecord);
    }


    /**
     * PlayActivity receives the local Record_Path file names rather than the OSS keys, so playback
     * reads the copies made by generateRecord. This activity then finishes.
     */
    private void skipToLocal(CheckRecord checkRecord) {
        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("recordPath", FileUtils.Record_Path);
        intent.putExtra("audioPath", checkRecord.audioPath);
        intent.putExtra("fhrPath", checkRecord.fhrPath);
        intent.putExtra("recordId", checkRecord.id);
        intent.putExtra("deviceModel", checkRecord.deviceName);
        intent.putExtra("checkDuration", checkRecord.checkDuration);
        intent.putExtra("createTime", checkRecord.createTime);
        intent.putExtra("titleStr", UserInfoManager.getBirthWeek(this));
        intent.putExtra("isFromMonitor", "1");
        intent.putExtra("serviceId", recordId);
        startActivity(intent);
        finish();
    }

    /**
     * Every message goes to logcat, but a remote upload is tried only when a user token exists,
     * and failures there are ignored.
     */
    private void uploadLog(String msg) {
        Log.d("uploadLog", msg);
        if (Application.userToken() == null) return;
        try {
            YxzRouterManager.uploadLog(msg);
        } catch (Exception e) {

        }
    }

    private void refreshLoginStatus() {
        MineApiProvider.getInstance().fetchRefreshInfo(Application.userToken(), new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {

            }
        });
    }

    /**
     * In this fallback path, the JSON and then the MP3 are uploaded through the API to per-user
     * folders. The paths the server returns replace the OSS keys in uploadServiceData. A failed
     * result at either step shows a toast and opens local playback, while onError does nothing.
     */
    private void doUploadFileWithMethod(String message, CheckRecord checkRecord, String audicPath) {
        String id = System.currentTimeMillis() + "";
        String audioFilePath = "taltavel" + "/audio" + "/" + Application.mUserId;
        String fhrFilePath = "taltavel" + "/fhr" + "/" + Application.mUserId;
        String fAudioPath = FileUtils.Record_Path + checkRecord.audioPath;
        String fhrLocalPath = FileUtils.Record_Path + checkRecord.fhrPath;
        MineApiProvider.getInstance().upload(Application.userToken(), fhrLocalPath,
                fhrFilePath, new Observer<UpImageOccResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(UpImageOccResponse upImageOccResponse) {
                        if (upImageOccResponse.isSuccess()) {
                            Log.w("TAG", upImageOccResponse.data);
                            String ossFhr = upImageOccResponse.data;
                            MineApiProvider.getInstance().upload(Application.userToken(),
                                    fAudioPath, audioFilePath, new Observer<UpImageOccResponse>() {
                                        @Override
                                        public void onCompleted() {
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(UpImageOccResponse upImageOccResponse) {
                                            if (upImageOccResponse.isSuccess()) {
                                                Log.w("TAG", upImageOccResponse.data);
                                                String ossAudio = upImageOccResponse.data;
                                                try {
                                                    uploadServiceData(message, ossAudio, ossFhr, checkRecord, audicPath);
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                showToast("胎心音文件上传失败");
                                                //跳转到详情显示检测数据
                                                uploadFileToServiceStatus(checkRecord);
                                            }
                                        }
                                    });

                        } else {
                            showToast("胎心文件上传失败");
                            //跳转到详情显示检测数据
                            uploadFileToServiceStatus(checkRecord);
                        }
                    }
                });

    }
}
