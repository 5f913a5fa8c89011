/*
 * Fetches which functions a device may use, keyed by model and address. The reply Bean wraps one
 * TbideviceParam. It holds one int status per function, plus flags for a leased device and for
 * battery display, and a text parameter string. Callers pass one status field at a time to isShow
 * and isSupport to decide whether that function is shown and whether it is enabled.
 */
package com.selviro.ysframework.http.api;

import com.hjq.http.config.IRequestApi;

/**
 *    desc   : 设备类型和地址对应的可用功能
 */
public final class DeviceFunctionApi implements IRequestApi {
    private final String defineid = "9111";
    private final String devicemodel;
    private final String devicemac;

    public DeviceFunctionApi(String devicemodel, String devicemac) {
        this.devicemodel = devicemodel;
        this.devicemac = devicemac;
    }

    @Override
    public String getApi() {
        return "mmk/tlgdeviceeapi/BILoadDeviceFunction";
    }

    public static final class Bean {
        /**
         * Stays null when the reply has no param object, so check the result of getParam before
         * using it.
         */
        private TbideviceParam param;

        public TbideviceParam getParam() {
            return param;
        }
    }

    /**
     * 各功能的状态：-1 不显示，1 可用，其他显示但不可用
     */
    public static final class TbideviceParam {
        public int statusYlswfkBear;
        public int statusYlswfkShark;
        public int statusYlswfkJd;
        public int statusYlswfkK;
        public int statusYlswfkM;
        public int statusYlswfkKM;
        public int statusYlswfkKncj;
        public int statusYlswfkKngj;
        public int statusJdswfkBear;
        public int statusJdswfkShark;
        public int statusJdswfkK;
        public int statusJdswfkM;
        public int statusJdswfkKM;
        public int statusJdswfkG;
        public int statusJdknCj;
        public int statusJdknGj;
        public int statusJdpg1;
        public int statusJdpg3;
        public int statusXbkfAll;
        public int statusFbkfAll;
        public int statusPdjkfAll;
        public int statusKfqAll;
        public int statusVolume;
        /** 租赁设备 */
        public boolean lease;
        /** 显示电量 */
        public boolean batter;
        /** 电疗参数 */
        public String teasParam;

        /**
         * Holds for every status except -1, so 0 or 2 still show. Pair it with isSupport to grey
         * out entries that show but are not 1.
         */
        public boolean isShow(int status) {
            return status != -1;
        }

        /**
         * Only 1 counts as usable. For example, status 2 gives isShow true and isSupport false.
         */
        public boolean isSupport(int status) {
            return status == 1;
        }

        public boolean isLease() {
            return lease;
        }

        public boolean isBatter() {
            return batter;
        }

        public String getTeasParam() {
            return teasParam;
        }
    }
}
