/*
 * Static helpers used across the app. They cover Bluetooth permission and connection checks, time
 * and text formatting, mappings from project type codes to device function flags, training types
 * and record categories, chart Y-axis setup, first-run guide popups, and loading knowledge content
 * into a web view. Device checks read connection state and function info from the BleUtils
 * singleton. Guide popups keep one flag per key in the "guide" SPUtils store. The knowledge loader
 * posts an EasyHttp request bound to a lifecycle owner, then opens YxzWebViewActivity with the
 * server URL plus the returned path.
 */
package com.selviro.ysframework.other;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.api.DeviceFunctionApi;
import com.selviro.ysframework.http.api.LoadKnowledgeApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.manager.LineChartsManager;
import com.selviro.ysframework.ui.record.activity.RecordListActivity;
import com.taltavel.app.base.YxzWebViewActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 *    desc   : 常用方法
 */
public final class MyUtils {

    /**
     * Receives true only when all permissions are granted and the Bluetooth adapter is on.
     */
    public interface OnCheckBleListener {
        void onCheck(boolean canConnect);
    }

    public static String getAppName() {
        return AppUtils.getAppName();
    }

    /** 蓝牙和定位权限、蓝牙已打开时可以扫描 */
    public static void startCheckBle(AppActivity activity, OnCheckBleListener listener) {
        // Requests the scan, connect and both location permissions in a single request.
        XXPermissions.with(activity)
                .permission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant counts as failure, just like a denial.
                        if (!all) {
                            listener.onCheck(false);
                            return;
                        }
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        // A null adapter means the phone has no Bluetooth. A disabled adapter
                        // opens the system enable request and reports false, so the caller has to
                        // check again after the user turns Bluetooth on.
                        if (adapter == null || !adapter.isEnabled()) {
                            activity.toast(R.string.open_bluetooth);
                            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                            listener.onCheck(false);
                            return;
                        }
                        listener.onCheck(true);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        activity.toast(R.string.ble_permission_denied);
                        listener.onCheck(false);
                    }
                });
    }

    /** 已连接设备；未连接时提示 */
    public static boolean checkConnect(Context context) {
        // Needs a Context because it shows a tip dialog, while checkConnectFunction uses a toast
        // instead.
        if (BleUtils.getInstance().isConnected()) {
            return true;
        }
        DialogUtils.showTip(context, R.string.please_connect_device);
        return false;
    }

    /** 已连接且设备支持该功能(项目类型、isVolume、isLease)；否则提示 */
    public static boolean checkConnectFunction(String function) {
        if (!BleUtils.getInstance().isConnected()) {
            ToastUtils.show(R.string.please_connect_device);
            return false;
        }
        DeviceFunctionApi.TbideviceParam param = BleUtils.getInstance().getDeviceInfo().getFunction();
        boolean support;
        // "isLease" and "isVolume" are special keys. Any other string is treated as a project type
        // id and mapped through functionStatus.
        if ("isLease".equals(function)) {
            support = param.isLease();
        } else if ("isVolume".equals(function)) {
            support = param.isSupport(param.statusVolume);
        } else {
            support = param.isSupport(functionStatus(param, function));
        }
        if (!support) {
            ToastUtils.show(R.string.device_no_support_function);
        }
        return support;
    }

    /** 项目类型对应的功能状态 */
    private static int functionStatus(DeviceFunctionApi.TbideviceParam param, String typeId) {
        // Maps on the first two characters, and ids shorter than 2 go to the default. For example,
        // "2001" maps to statusXbkfAll, "1101" to statusJdpg1, any other "11xx" to statusJdpg3,
        // and an unknown prefix to statusYlswfkJd. typeId must not be null.
        switch (typeId.length() < 2 ? "" : typeId.substring(0, 2)) {
            case "20":
                return param.statusXbkfAll;
            case "21":
                return param.statusFbkfAll;
            case "22":
                return param.statusPdjkfAll;
            case "11":
                return "1101".equals(typeId) ? param.statusJdpg1 : param.statusJdpg3;
            case "32":
            case "34":
                return param.statusJdswfkK;
            case "33":
                return param.statusJdknCj;
            default:
                return param.statusYlswfkJd;
        }
    }

    /** mm:ss */
    public static String ms2Time(long millis) {
        // Negative input is clamped to 0, and minutes are not capped. For example, 125000 gives
        // "02:05" and 3600000 gives "60:00".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 如 5分30秒 */
    public static String ms2TimeStr(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        // For example, 330000 gives 5分30秒, 300000 gives 5分 with no seconds part, and 45000 gives
        // 45秒.
        return seconds >= 60 ? seconds / 60 + "分" + (seconds % 60 == 0 ? "" : seconds % 60 + "秒") : seconds + "秒";
    }

    /** {日期, 时间}，秒 */
    public static long[] getDateTimeStamp() {
        Calendar now = Calendar.getInstance();
        // The current time is captured before the fields are reset to local midnight. Both values
        // are epoch seconds.
        long time = now.getTimeInMillis() / 1000;
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return new long[]{now.getTimeInMillis() / 1000, time};
    }

    /** 图表 Y 轴按模板数据的最大值 */
    public static void setLineChartY(LineChartsManager manager, List<Float> data) {
        // Takes the integer part, divides by 10, and adds two tens, with at least 50. For example,
        // max 37.5 gives 50, max 83 gives 100, and empty data gives 50.
        float max = data == null || data.isEmpty() ? 0 : Collections.max(data);
        manager.setYAxisMinimum(0);
        manager.setYAxisMaximum(Math.max(50, ((int) max / 10 + 2) * 10));
    }

    /** 压力训练项目类型对应的训练类型 */
    public static int getStressDrillTypeById(String typeId) {
        // Unknown ids return 0, and a null typeId throws.
        switch (typeId) {
            case "3101":
                return 1;
            case "1001":
                return 2;
            case "3105":
                return 3;
            case "3106":
                return 4;
            case "3107":
                return 5;
            case "3108":
                return 6;
            case "3109":
                return 7;
            default:
                return 0;
        }
    }

    /** 分类(11111 压力生物反馈、55555 肌电生物反馈、66666 排尿控制)的记录 */
    public static void startRecordYlswfkxl(Context context, String code) {
        // Any code other than 55555 or 66666 gets the pressure-feedback title. The code is passed
        // as both of the last two arguments.
        int title = "55555".equals(code) ? R.string.pdjxl_jdswfkxl : "66666".equals(code) ? R.string.pdjxl_pnxl : R.string.pdjxl_ylswfkxl;
        RecordListActivity.start(context, context.getString(title), code, code);
    }

    /** 康复项目(胸部、腹部、盆底肌)的方案类别 */
    public static String getOptionKindByDrillType(String drillType) {
        // Any type other than 2001 or 2101 gets the pelvic-floor kind.
        switch (drillType) {
            case "2001":
                return "BAPPKDXB";
            case "2101":
                return "BAPPKDFB";
            default:
                return "BAPPKDPD";
        }
    }

    public static View getEmptyView(Context context) {
        TextView view = new TextView(context);
        view.setText(R.string.no_data);
        view.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        view.setPadding(0, 60, 0, 60);
        return view;
    }

    /** 游戏成绩的类别 */
    public static String getGameScoreKind(int gameType) {
        // For example, 3 gives "BIDSKD3".
        return "BIDSKD" + gameType;
    }

    public static CharSequence checkNullStr(String text, int defaultId) {
        // A null or empty text falls back to the string resource.
        return text == null || text.isEmpty() ? com.blankj.utilcode.util.StringUtils.getString(defaultId) : text;
    }

    /** 手机号中间四位显示为 * */
    public static String getHidePhone(String phone) {
        // A null value or one shorter than 11 characters is returned unchanged. For example,
        // "12345678901" gives "123****8901". Longer strings keep everything from index 7 on.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** 第一次时在目标上方提示一次，key 记住已提示 */
    public static void showGuideView(Activity activity, String key, View target, int textId, boolean above, boolean circle,
                                     int padding, int marginLeft, int marginRight, int offsetY, PopupWindow.OnDismissListener listener) {
        // Returns if this key has already been shown or there is no target.
        if (SPUtils.getInstance("guide").getBoolean(key, false) || target == null) {
            return;
        }
        // The flag is stored before the popup is posted, so the key counts as shown even if the
        // activity finishes first and nothing appears.
        SPUtils.getInstance("guide").put(key, true);
        // Posting waits until the target is laid out, so getHeight returns its real size.
        target.post(() -> {
            if (activity.isFinishing()) {
                return;
            }
            TextView text = new TextView(activity);
            text.setText(textId);
            text.setTextColor(0xFFFFFFFF);
            text.setBackgroundColor(0xCC000000);
            // marginLeft and marginRight are doubled and used as horizontal padding.
            text.setPadding(marginLeft * 2, 20, marginRight * 2, 20);
            // -2 is WRAP_CONTENT. Focusable is true, so an outside touch or back press closes the
            // popup, and so does a tap on the text.
            PopupWindow popup = new PopupWindow(text, -2, -2, true);
            popup.setOutsideTouchable(true);
            popup.setOnDismissListener(listener);
            text.setOnClickListener(v -> popup.dismiss());
            // When above is true, the popup moves up by twice the target height plus offsetY from
            // below the target. For example, height 40 and offsetY 10 give -90.
            popup.showAsDropDown(target, 0, above ? -target.getHeight() * 2 - offsetY : offsetY);
        });
    }

    /** 加载知识类型 code 的内容并以标题 title 打开 */
    public static void startLoadWebUrl(Fragment fragment, String title, String code) {
        // The Fragment is used as the lifecycle owner for the request, and requireContext throws
        // if the Fragment is detached.
        startLoadWebUrl(fragment.requireContext(), fragment, title, code);
    }

    public static void startLoadWebUrl(AppActivity activity, String title, String code) {
        startLoadWebUrl(activity, activity, title, code);
    }

    private static void startLoadWebUrl(Context context, LifecycleOwner owner, String title, String code) {
        EasyHttp.post(owner).api(new LoadKnowledgeApi(code)).request(new HttpCallback<HttpData<List<LoadKnowledgeApi.Bean>>>(null) {
            @Override
            public void onSucceed(HttpData<List<LoadKnowledgeApi.Bean>> result) {
                // A null or empty result shows a toast with the title instead of opening the page.
                if (result.getData() == null || result.getData().isEmpty()) {
                    ToastUtils.show(context.getString(R.string.no_data) + ":" + title);
                    return;
                }
                // Only the first item's content is used, appended to AppConfig.SERVER_URL.
                context.startActivity(new Intent(context, YxzWebViewActivity.class)
                        .putExtra("webUrl", AppConfig.SERVER_URL + result.getData().get(0).getTbaknowledgeContent()));
            }

            @Override
            public void onFail(Exception e) {
                ToastUtils.show(e.getMessage());
            }
        });
    }
}
