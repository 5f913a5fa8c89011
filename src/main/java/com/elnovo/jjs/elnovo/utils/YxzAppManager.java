/*
 * Keeps two static switches, one for crash reporting and one for analytics, that decide whether
 * crash reports and events are written to the log, and requests runtime permissions. Turning
 * analytics on also turns crash reporting on, so initUMConfigure covers both while initCrashReport
 * covers crashes only. Until a switch is set, uploadCrashReport and onUmengUtil do nothing. The
 * shown code can only turn a switch on and never turns one off.
 */
package com.elnovo.jjs.elnovo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 应用级的第三方服务：统计、崩溃上报(本地日志代替)和权限申请
 */
public class YxzAppManager {
    private static final String TAG = "YxzAppManager";
    private static final YxzAppManager sInstance = new YxzAppManager();
    private static boolean sCrashReportOn;
    private static boolean sAnalyticsOn;

    public static YxzAppManager getInstance() {
        return sInstance;
    }

    /**
     * Only logs the package name; it does not change either switch.
     */
    public void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    /** 只开启崩溃上报 */
    public static void initCrashReport() {
        // The check ensures repeated calls log the message only once.
        if (!sCrashReportOn) {
            sCrashReportOn = true;
            Log.i(TAG, "crash report on");
        }
    }

    /** 开启统计和崩溃上报 */
    public static void initUMConfigure() {
        initCrashReport();
        if (!sAnalyticsOn) {
            sAnalyticsOn = true;
            Log.i(TAG, "analytics on");
        }
    }

    public static void uploadCrashReport(String message) {
        if (sCrashReportOn) {
            Log.w(TAG, "crash report: " + message);
        }
    }

    public static void onUmengUtil(Context context, String eventId, String label) {
        if (sAnalyticsOn) {
            Log.i(TAG, "event " + eventId + ": " + label);
        }
    }

    /** 申请蓝牙、相机、位置、存储和电话权限 */
    public void authPermission(Activity activity) {
        // XXPermissions requests every listed permission in one call; the callback only logs the
        // outcome and never blocks the caller.
        XXPermissions.with(activity)
                .permission(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.READ_PHONE_STATE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only some permissions were granted; permissions lists
                        // the granted ones.
                        Log.i(TAG, "权限获取" + (all ? "成功" : "部分成功") + permissions);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        Log.i(TAG, "权限被拒绝" + permissions);
                        // never is true when the user chose not to be asked again, so the app's
                        // settings page is opened so the permissions can be granted by hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(activity, permissions);
                        }
                    }
                });
    }
}
