/*
 * Mutable static settings: base addresses for the training and ball servers and for the live
 * monitoring socket, plus a debug flag read through isDebug. getVersionName gives the app version
 * name from AppUtils.
 */
package com.selviro.ysframework.other;

import com.blankj.utilcode.util.AppUtils;

/**
 *    desc   : 盆底部分的配置
 */
public final class AppConfig {
    /** 服务器地址(训练服务器、康复球服务器)；运行时指向本机的替代服务器 */
    public static String SERVER_URL = "http://localhost:18090/";
    /** 实时监测 WebSocket 的地址 */
    public static String SOCKET_URL = "ws://localhost:18091/";
    /** 调试：显示调试提示 */
    public static boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static String getVersionName() {
        return AppUtils.getAppVersionName();
    }
}
