/*
 * Five public int fields, all zero until set.
 */
package com.selviro.ysframework.bean;

/**
 *    desc   : 设备当前运行状态
 */
public class DeviceStateInfo {
    public int type;
    public int project;
    public int timeSecond;
    public int strengthType;
    public int strength;
}
