/*
 * Mutable static settings for the fetal part, plus a rewrite that sends file URLs to BASE_URL.
 */
package com.taltavel.net;

/**
 * 胎心部分的配置
 */
public class AppConfig {
    /** 服务器地址；运行时指向本机的替代服务器 */
    public static String BASE_URL = "http://localhost:18090/";
    /** 文件、图片所在的主机，请求时都转到 BASE_URL */
    public static final String[] FILE_HOSTS = {"md.fetalcare.example", "media.example", "md.example",
            "media.monitor-service.example", "md.records.example", "files.example", "assets.example"};

    /** 文件主机上的网址改为 BASE_URL 上的同一路径，其他网址不变 */
    public static String fileUrl(String url) {
        for (String host : FILE_HOSTS) {
            String prefix = "https://" + host;
            if (url.startsWith(prefix + "/") || url.equals(prefix)) {
                return BASE_URL + url.substring(prefix.length()).replaceFirst("^/", "");
            }
        }
        return url;
    }

    /** 胎心版本：判读页用新版分析页 */
    public static boolean isFhrVersion = true;
    /** 显示盆底调试入口 */
    public static boolean isShowMMkDebug = false;
    /** 调试：直接打开固定记录 */
    public static boolean isHasSkip = false;
    public static boolean hasSkip = false;
    public static boolean skipPermissions = false;
    /** 监护达到这个秒数时提示结束(50分钟) */
    public static int aiTimeEnd = 3000;
}
