/*
 * One decoded sample filled by LmtpDecoder from a 0x01 frame; the flag and isHave fields hold 0 or
 * 1.
 */
package com.taltavel.lmtpdecorder.data;

/** 一个胎心采样(每秒约 4 个)：两路胎心、宫缩、胎动、信号质量、标记、电量和各路是否有效 */
public class FhrData {
    public int fhr1;
    public int fhr2;
    public int toco;
    public int afm;
    /** 信号质量 0-3 */
    public int fhrSignal;
    /** 自动胎动标记 */
    public byte afmFlag;
    /** 手动胎动标记(设备回应 setFM) */
    public int fmFlag;
    /** 宫缩复位标记 */
    public int tocoFlag;
    /** 电量 0-4 */
    public int devicePower;
    /**
     * 1 when that channel is present, taken from status2 bits 4-7.
     */
    public int isHaveFhr1;
    public int isHaveFhr2;
    public int isHaveToco;
    public int isHaveAfm;
}
