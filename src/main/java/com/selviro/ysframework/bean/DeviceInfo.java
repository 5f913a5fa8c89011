/*
 * One Bluetooth device as the app tracks it. The scanned name and address are fixed, while the BLE
 * handle, connection flag, server-given functions and values reported by the device change over
 * time.
 */
package com.selviro.ysframework.bean;

import com.clj.fastble.data.BleDevice;
import com.selviro.ysframework.http.api.DeviceFunctionApi;

/**
 *    desc   : 扫描到或已连接的设备：名称、地址、连接状态、服务器允许的功能、租赁次数和电量
 */
public class DeviceInfo {
    private final String name;
    private final String mac;
    private BleDevice bleDevice;
    public boolean isConnect;
    private DeviceFunctionApi.TbideviceParam function;
    private String teasParam;
    /** -1 未知 */
    private int leaseCount = -1;
    /**
     * Starts at -1, like leaseCount, until a reading is set.
     */
    private int battery = -1;
    private boolean firstAlarmBatteryLow = true;

    public DeviceInfo(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** 显示的名称：去掉蓝牙名前缀 */
    public String getName() {
        // Strips a leading "Medical" and then at most one '-', '_' or space after it. For example,
        // "Medical-A1" and "MedicalA1" both become "A1". Other names, and null, are returned
        // unchanged.
        return name != null && name.startsWith("Medical") ? name.substring("Medical".length()).replaceFirst("^[-_ ]", "") : name;
    }

    public String getOriginalName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /** 序列号文字：去掉冒号的地址 */
    public String getMacStr() {
        // A null address gives an empty string rather than null.
        return mac == null ? "" : mac.replace(":", "");
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /** 服务器返回前和断开后为默认的功能(都显示但不可用) */
    public DeviceFunctionApi.TbideviceParam getFunction() {
        // While unset, a fresh default object is built on each call, so changes made to it are not
        // kept.
        return function == null ? new DeviceFunctionApi.TbideviceParam() : function;
    }

    public void setFunction(DeviceFunctionApi.TbideviceParam function) {
        this.function = function;
    }

    public String getTeasParam() {
        return teasParam;
    }

    public void setTeasParam(String teasParam) {
        this.teasParam = teasParam;
    }

    public int getLeaseCount() {
        return leaseCount;
    }

    public void setLeaseCount(int leaseCount) {
        this.leaseCount = leaseCount;
    }

    public boolean isFirstAlarmBatteryLow() {
        return firstAlarmBatteryLow;
    }

    public void setFirstAlarmBatteryLow(boolean firstAlarmBatteryLow) {
        this.firstAlarmBatteryLow = firstAlarmBatteryLow;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }
}
