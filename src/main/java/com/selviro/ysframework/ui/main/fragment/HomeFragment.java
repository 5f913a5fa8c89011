/*
 * Home tab screen: it reconnects to the last-used BLE device, shows the connection state, battery
 * icon and which rehabilitation entries are available, and opens the matching screens on click.
 * initData starts an automatic scan for the saved MAC address. onMessageEvent then reacts to
 * device events from the event bus, and the two update methods repaint the labels and the battery
 * icon from the device info held by BleUtils. The scan-list dialog is kept in a field so that bus
 * events can also be passed to it while it is showing. Drill entries are gated by the stored
 * "deviceType" value and by the device's function check.
 */
package com.selviro.ysframework.ui.main.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.TitleBarFragment;
import com.selviro.ysframework.bean.DeviceInfo;
import com.selviro.ysframework.http.api.DeviceFunctionApi;
import com.selviro.ysframework.http.api.SaveDeviceConnectApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppSPUtils;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.common.dialog.ScanDeviceListDialog;
import com.selviro.ysframework.ui.drill.activity.DrillEntryActivity;
import com.selviro.ysframework.ui.drill.activity.MyPlanActivity;
import com.selviro.ysframework.ui.main.activity.HomeActivity;
import com.selviro.ysframework.ui.me.activity.ConsumableManageActivity;
import com.selviro.ysframework.ui.me.activity.SettingActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *    desc   : 首页
 */
public final class HomeFragment extends TitleBarFragment<HomeActivity> {

    /**
     * Creates the fragment without arguments; all of its state comes from initView and later
     * events.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * View references set in initView; updateDeviceInfo recolors the tv_ labels and
     * updateDeviceBattery swaps the battery image.
     */
    TextView tv_device_status;
    TextView tv_xbkf;
    TextView tv_fbkf;
    TextView tv_pdjkf;
    ImageView iv_device_battery;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected void initView() {
        tv_device_status = findViewById(R.id.tv_device_status);

        tv_xbkf = findViewById(R.id.tv_xbkf);
        tv_fbkf = findViewById(R.id.tv_fbkf);
        tv_pdjkf = findViewById(R.id.tv_pdjkf);

        iv_device_battery = findViewById(R.id.iv_device_battery);

        // Every id listed here is handled by a branch in onClick.
        setOnClickListener(R.id.layout_xbkf, R.id.layout_fbkf, R.id.layout_pdjkf, R.id.layout_pdjxl,
                R.id.layout_my_plan, R.id.layout_connect_device, R.id.tv_consumable_manage, R.id.tv_setting);
    }

    @Override
    protected boolean isUseEventBus() {
        // Returning true lets onMessageEvent receive bus events.
        return true;
    }

    /**
     * TitleBarFragment
     */
    @Override
    public boolean isStatusBarEnabled() {
        // Inverts whatever the parent fragment reports for the status bar.
        return !super.isStatusBarEnabled();
    }

    @Override
    protected void initData() {
        // 自动扫描连接设备
        autoScanConnectDevice();
    }
    
    /**
     *    desc   : 点击标题栏左边按钮时回调
     */
    @Override
    public void onLeftClick(View view) {
        // Closes the host activity.
        finish();
    }

    /**
     *    desc   : 自动扫描连接设备
     */
    private void autoScanConnectDevice() {
        // 自动连接扫描最后一次连上的设备
        String lastConnectDeviceMac = AppSPUtils.readLastConnectDeviceMac();

        // 如果为空代表没有连接过设备
        if (!TextUtils.isEmpty(lastConnectDeviceMac)) {
            // Runs only when a MAC was saved before; the scan starts only if the Bluetooth check
            // reports success, and it targets that single saved address.
            MyUtils.startCheckBle((AppActivity) getActivity(), isStartOk -> {
                if (isStartOk) {
                    // 开启扫描
                    BleUtils.getInstance().startScan(lastConnectDeviceMac);
                }
            });
        }
    }

    /**
     *    desc   : 事件总线回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Runs on the main thread, so views can be touched directly; types 1003, 1005, 1014 and
        // 1015 repaint the device info, 1012 carries a battery level, and any other type is only
        // forwarded to the dialog.
        switch (event.type) {
            case 1003:
            case 1005:
                updateDeviceInfo();
                // 保存设备使用记录, 延迟保存
                if (event.type == 1003) {
                    // Only type 1003 schedules a record upload, 3000 ms after the repaint; each
                    // such event posts its own delayed upload.
                    postDelayed(this::saveDeviceConnectRecord, 3000);
                }
                break;
            case 1014:
            case 1015:
                updateDeviceInfo();
                break;
            case 1012:
                // For type 1012, event.data must be a non-null Integer, because it is unboxed to
                // int here.
                updateDeviceBattery((Integer) event.data);
                break;
        }
        // 传递给 dialog, 使其内部更新
        if (mScanDeviceListDialog != null && mScanDeviceListDialog.isShowing()) {
            // Forwarding happens after the fragment's own handling and for every event type, so an
            // open dialog stays in step with the same events.
            mScanDeviceListDialog.onMessageEvent(event);
        }
    }

    /**
     *    desc   : 更新设备电量
     */
    private void updateDeviceBattery(int battery) {
        DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();

        // The level icon is shown only when all four checks pass; otherwise the generic BLE icon
        // is used, for example with the -1 passed from updateDeviceInfo when disconnected.
        if (battery >= 0 && BleUtils.getInstance().isConnected() && deviceInfo != null && deviceInfo.getFunction().isBatter()) {

            // Levels 0 to 3 have their own icons; any other level that passed the >= 0 check, such
            // as 4 or 7, uses battery_4.
            switch (battery) {
                case 3:
                    iv_device_battery.setImageResource(R.mipmap.ic_ble_battery_3);
                    break;
                case 2:
                    iv_device_battery.setImageResource(R.mipmap.ic_ble_battery_2);
                    break;
                case 1:
                    iv_device_battery.setImageResource(R.mipmap.ic_ble_battery_1);
                    break;
                case 0:
                    iv_device_battery.setImageResource(R.mipmap.ic_ble_battery_0);
                    break;
                default:
                    iv_device_battery.setImageResource(R.mipmap.ic_ble_battery_4);
                    break;
            }
            // The flag is cleared before the tip is shown, so later level-0 readings on the same
            // DeviceInfo skip the dialog while the flag stays false.
            if (battery == 0 && deviceInfo.isFirstAlarmBatteryLow()) {
                deviceInfo.setFirstAlarmBatteryLow(false);
                // 提示低电量，充电
                DialogUtils.showTip(getContext(), R.string.notice, R.string.battery_low, null);
            }
        } else {
            iv_device_battery.setImageResource(R.mipmap.ic_home_ble);
        }
    }

    /**
     *    desc   : 更新设备信息
     */
    private void updateDeviceInfo() {
        DeviceInfo deviceInfo = BleUtils.getInstance().getDeviceInfo();

        // The connected branch relies on the DeviceInfo's own isConnect field, not on
        // BleUtils.isConnected as the battery check does.
        if (deviceInfo != null && deviceInfo.isConnect) {
            DeviceFunctionApi.TbideviceParam tbideviceParam = deviceInfo.getFunction();
            tv_device_status.setText(deviceInfo.getName());
            // Each of the three labels uses the normal text color when isSupport accepts its
            // status field, and the disabled color otherwise.
            tv_xbkf.setTextColor(ColorUtils.getColor(tbideviceParam.isSupport(tbideviceParam.statusXbkfAll) ? R.color.common_text_color : R.color.text_disable_color));
            tv_fbkf.setTextColor(ColorUtils.getColor(tbideviceParam.isSupport(tbideviceParam.statusFbkfAll) ? R.color.common_text_color : R.color.text_disable_color));
            tv_pdjkf.setTextColor(ColorUtils.getColor(tbideviceParam.isSupport(tbideviceParam.statusPdjkfAll) ? R.color.common_text_color : R.color.text_disable_color));

            // A stored device type of "J" overrides the support colors above: all four labels turn
            // grey, including tv_pdjxl, which the connected branch otherwise leaves unchanged.
            if ("J".equals(MMKV.defaultMMKV().decodeString("deviceType"))) {
                int disableColor = ContextCompat.getColor(getContext(), R.color.text_disable_color);
                TextView tv_pdjxl = findViewById(R.id.tv_pdjxl);
                tv_pdjxl.setTextColor(disableColor);
                tv_xbkf.setTextColor(disableColor);
                tv_fbkf.setTextColor(disableColor);
                tv_pdjkf.setTextColor(disableColor);
            }
        } else {
            // When there is no device or it is disconnected, all four labels go back to the normal
            // color and the status shows the no-device text.
            int enableColor = ContextCompat.getColor(getContext(), R.color.common_text_color);
            tv_device_status.setText(R.string.no_connect_device);
            TextView tv_pdjxl = findViewById(R.id.tv_pdjxl);
            tv_pdjxl.setTextColor(enableColor);
            tv_xbkf.setTextColor(enableColor);
            tv_fbkf.setTextColor(enableColor);
            tv_pdjkf.setTextColor(enableColor);

            // -1 fails the battery >= 0 check, so this resets the icon to the generic BLE image.
            updateDeviceBattery(-1);
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The three rehabilitation entries and the training entry pass their code strings to
        // startDrillEntryActivity, which applies the device checks.
        if (view.getId() == R.id.layout_xbkf) { // 胸部康复
            startDrillEntryActivity("2001");
        } else if (view.getId() == R.id.layout_fbkf) { // 腹部康复
            startDrillEntryActivity("2101");
        } else if (view.getId() == R.id.layout_pdjkf) { // 盆底肌康复
            startDrillEntryActivity("2201");
        } else if (view.getId() == R.id.layout_pdjxl) { // 盆底肌训练
            startDrillEntryActivity("11111");
        } else if (view.getId() == R.id.layout_my_plan) { // 我的方案
            startActivity(MyPlanActivity.class);
        } else if (view.getId() == R.id.layout_connect_device) { // 连接设备
            showScanDeviceListDialog();
        } else if (view.getId() == R.id.tv_consumable_manage) { // 耗材管理
            // The consumables screen opens only when checkConnect passes.
            if (MyUtils.checkConnect(getContext())) {
                startActivity(ConsumableManageActivity.class);
            }
        } else if (view.getId() == R.id.tv_setting) { // 设置
            startActivity(SettingActivity.class);
        }
    }

    /**
     *    desc   : 开始培训入口界面
     */
    private void startDrillEntryActivity(String drillCode) {
        // 假如是J机 不能使用
        if ("J".equals(MMKV.defaultMMKV().decodeString("deviceType"))) {
            // The "J" check comes first, so it blocks every drill code, "11111" included.
            DialogUtils.showTip(ActivityUtils.getTopActivity(), R.string.device_no_support_function);
            return;
        }

        // 盆底肌训练不需要功能判断
        if ("11111".equals(drillCode) || MyUtils.checkConnectFunction(drillCode)) {
            DrillEntryActivity.start(getContext(), drillCode);
        }
    }

    /**
     * Null until the first dialog is built; onMessageEvent reads it to forward events.
     */
    ScanDeviceListDialog.Builder mScanDeviceListDialog;

    /**
     *    desc   : 弹出扫描设备列表
     */
    private void showScanDeviceListDialog() {
        // 取消扫描
        if (BleUtils.getInstance().isScanIng()) {
            // Any scan still running, such as the automatic one from initData, is stopped before
            // the dialog is opened.
            BleUtils.getInstance().stopScan();
        }
        MyUtils.startCheckBle((AppActivity) getActivity(), isStartOk -> {
            if (isStartOk) {
                // A new builder is created on each successful check and replaces the previous
                // reference, so only the latest dialog receives forwarded events.
                mScanDeviceListDialog = new ScanDeviceListDialog.Builder(getAttachActivity());
                mScanDeviceListDialog.show();
            }
        });
    }

    /**
     *    desc   : 保存设备使用记录
     */
    private void saveDeviceConnectRecord() {
        SaveDeviceConnectApi requestApi = new SaveDeviceConnectApi();
        // The request sends a SaveDeviceConnectApi with no fields set, is bound to this fragment,
        // and ignores the success result.
        EasyHttp.post(this).api(requestApi).request(new HttpCallback<HttpData<Void>>(null) {
            @Override
            public void onSucceed(HttpData<Void> result) {
            }
        });
    }
}
