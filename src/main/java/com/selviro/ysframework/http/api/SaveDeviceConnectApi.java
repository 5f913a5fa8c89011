/*
 * Collects device and user details at construction and sends them to save a device connection
 * record. The values come from MMKV, the stored user info, the BLE helper and the saved device
 * version string; none are read again when the request is sent.
 */
package com.selviro.ysframework.http.api;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.config.IRequestApi;
import com.tencent.mmkv.MMKV;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.UserSPUtils;

public final class SaveDeviceConnectApi implements IRequestApi {

    private String defineid = "9101";

    private final String devicemodel;

    private String devicesoftname;

    private String devicesoftversion;

    private String devicephone;

    private String deviceaccode;

    private String devicepcbversion;

    private String devicedriverversion;

    private String deviceserialno;

    private String devicelocation;

    public SaveDeviceConnectApi() {

        // Device type stored in MMKV under the key deviceType.
        devicemodel = MMKV.defaultMMKV().decodeString("deviceType");

        devicesoftname = MyUtils.getAppName();

        devicesoftversion = "1.0.10";

        devicephone = LoginUtils.readUserInfo().getPersonphone();
        deviceaccode = LoginUtils.readUserInfo().getUseraccode();
        // Stays empty when BleUtils has no device info; otherwise it is the device MAC string.
        deviceserialno = "";
        if(BleUtils.getInstance().getDeviceInfo() != null){
            deviceserialno = BleUtils.getInstance().getDeviceInfo().getMacStr();
        }
        String deviceVersion = UserSPUtils.readDeviceVersion();

        String pcbVersion = "";
        String driverVersion = "";

        // 格式："PCB版本,驱动版本"
        if(!StringUtils.isEmpty(deviceVersion)){
            // Splits a value such as "P1,D2" into PCB version P1 and driver version D2. An empty
            // stored string leaves both empty.
            String[] versions = deviceVersion.split(",");
            pcbVersion = versions[0];
            driverVersion = versions[1];
        }

        devicepcbversion = pcbVersion;
        devicedriverversion = driverVersion;
        // Sent as a single space rather than an empty string.
        devicelocation = " ";
    }

    @Override
    public String getApi() {
        return "mmk/tlgdeviceeapi/BISaveTlgdevice";
    }
}
