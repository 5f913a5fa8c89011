/*
 * Runtime permission and location-service checks, plus a jump to this app's system settings page.
 * Every method takes a Context from the caller.
 */
package com.taltavel.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    /** 缺少其中任一权限时为 true */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // Returns at the first missing permission; an empty array gives false.
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean lacksPermission(Context context, String permission) {
        // checkSelfPermission is a Context method that exists from API 23 on.
        return context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    /** 打开本应用的系统设置页 */
    public static void jumpAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets the settings page start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 定位服务(GPS或网络定位)是否打开 */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; false only when both are off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
