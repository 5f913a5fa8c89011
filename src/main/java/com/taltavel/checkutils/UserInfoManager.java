/*
 * Static getters and setters over one private SharedPreferences file, with one key per setting.
 * Every write uses apply, so it takes effect in memory at once and reaches disk asynchronously.
 * Getters return their defaults until a value is stored. Index settings are stored as raw ints
 * with no range check, so readers must map them to real values.
 */
package com.taltavel.checkutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavel.model.MotherInfo;

/**
 * 用户token、孕妈资料和监护设置
 */
public class UserInfoManager {
    private static final String SP_NAME = "user_info";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app. Each call looks it up by name and gets the
        // same cached instance.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        // Returns an empty string, not null, when no token has been saved.
        return sp(context).getString("token", "");
    }

    public static void saveToken(Context context, String token) {
        sp(context).edit().putString("token", token).apply();
    }

    public static void saveMotherInfo(Context context, MotherInfo info) {
        if (info != null) {
            // gravidaWeek is stored under the birthWeek key that getBirthWeek reads. A null info
            // changes nothing.
            sp(context).edit().putString("realName", info.realName).putString("birthWeek", info.gravidaWeek).apply();
        }
    }

    /** 孕周文字，如 32周+1天 */
    public static String getBirthWeek(Context context) {
        return sp(context).getString("birthWeek", "");
    }

    /** 自动结束监护 */
    public static boolean getAutoComplete(Context context) {
        return sp(context).getBoolean("autoComplete", false);
    }

    public static void setAutoComplete(Context context, boolean autoComplete) {
        sp(context).edit().putBoolean("autoComplete", autoComplete).apply();
    }

    /** 自动结束时间 0/1/2 = 20/30/40分钟 */
    public static int getAtCompleteIndex(Context context) {
        return sp(context).getInt("atCompleteIndex", 0);
    }

    public static void setAtCompleteIndex(Context context, int index) {
        sp(context).edit().putInt("atCompleteIndex", index).apply();
    }

    /** 宫缩复位值 0/1/2/3 = 0/10/15/20 */
    public static int getFocoIndex(Context context) {
        // Stores the index, not the reset value: 2 stands for 15.
        return sp(context).getInt("focoIndex", 0);
    }

    public static void setFocoIndex(Context context, int index) {
        sp(context).edit().putInt("focoIndex", index).apply();
    }

    /** 已提示过宫缩探头 */
    public static boolean getGSTLine(Context context) {
        return sp(context).getBoolean("gstLine", false);
    }

    /** 胎心范围 0 = 50-210，1 = 30-240 */
    public static int getJMIndex(Context context) {
        return sp(context).getInt("jmIndex", 0);
    }

    public static void setJMIndex(Context context, int index) {
        sp(context).edit().putInt("jmIndex", index).apply();
    }

    /** 监护图方向 0 横屏，1 竖屏 */
    public static int getReportIndex(Context context) {
        return sp(context).getInt("reportIndex", 0);
    }

    public static void setReportIndex(Context context, int index) {
        sp(context).edit().putInt("reportIndex", index).apply();
    }

    /** 蓝牙连接方式 1 BLE，0 SPP */
    public static int getBlueType(Context context) {
        // Defaults to 1 (BLE), unlike the index settings here that default to 0.
        return sp(context).getInt("blueType", 1);
    }

    public static void setBlueType(Context context, int type) {
        sp(context).edit().putInt("blueType", type).apply();
    }

    public static void setTDIndex(Context context, int index) {
        sp(context).edit().putInt("tdIndex", index).apply();
    }

    public static void setSingleDouble(Context context, boolean value) {
        sp(context).edit().putBoolean("singleDouble", value).apply();
    }

    public static void setFocoLine(Context context, boolean value) {
        sp(context).edit().putBoolean("focoLine", value).apply();
    }

    public static void setAutoFhrLine(Context context, boolean value) {
        sp(context).edit().putBoolean("autoFhrLine", value).apply();
    }

    public static void setRTLine(Context context, boolean value) {
        sp(context).edit().putBoolean("rtLine", value).apply();
    }
}
