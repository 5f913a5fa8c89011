/*
 * Fixed device commands are framed once as constants. The send methods frame text built from their
 * arguments and send it through BleUtils.
 */
package com.selviro.ysframework.other;

import java.nio.charset.StandardCharsets;

/**
 *    desc   : 设备指令：0x02 + 指令字母和ASCII数字 + 0x03
 */
public final class CommandUtils {
    /** 心跳 */
    public static final byte[] COMMAND_HEARTBEAT = frame("H0");
    /** 查询租赁次数(回复 K+3位) */
    public static final byte[] COMMAND_LEASE_COUNT = frame("K0");
    /** 通知设备已连接/断开 */
    public static final byte[] COMMAND_BLE_CONNECTED = frame("B1");
    public static final byte[] COMMAND_BLE_DISCONNECTED = frame("B0");
    /** 查询机器类型和序列号(回复 SN+类型+7位) */
    public static final byte[] COMMAND_DEV_SERIAL = frame("SN");
    /** 查询版本(回复 V) */
    public static final byte[] COMMAND_DEV_VERSION = frame("V0");

    /**
     * frame("H0") gives 02 48 30 03, with the body bytes between the start and end byte.
     * Characters outside ASCII become '?'.
     */
    public static byte[] frame(String body) {
        byte[] ascii = body.getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[ascii.length + 2];
        frame[0] = 0x02;
        System.arraycopy(ascii, 0, frame, 1, ascii.length);
        frame[frame.length - 1] = 0x03;
        return frame;
    }

    /** 开始/停止上报训练数据 */
    public static void sendDrillStatus(boolean start) {
        BleUtils.getInstance().sendCommand(frame(start ? "R1" : "R0"));
    }

    /** 切换到项目对应的模式(压力或肌电)，空为压力模式 */
    public static void sendSwitchMode(String typeId) {
        // Null or empty gives M0.
        BleUtils.getInstance().sendCommand(frame("M" + (typeId == null || typeId.isEmpty() ? "0" : typeId)));
    }

    /** 切换项目类型 */
    public static void sendSwitchTypeProject(String typeId) {
        BleUtils.getInstance().sendCommand(frame("T" + typeId));
    }

    /** 电疗：通道、波形、预设(回复 F) */
    public static void sendSwitchProject(int channel, int wavemode, int preset) {
        // Each value is cut to its digit count: channel 12, wave 5 and preset 7 give F2507.
        BleUtils.getInstance().sendCommand(frame("F" + channel % 10 + wavemode % 10 + String.format("%02d", preset % 100)));
    }

    /** 设置训练时间，分两位秒两位(回复 D) */
    public static void sendTime(int seconds) {
        // Minutes are capped at 99 and the seconds are the remainder: 125 s gives D0205, while
        // 6100 s gives D9940 rather than 101 minutes.
        BleUtils.getInstance().sendCommand(frame(String.format("D%02d%02d", Math.min(99, seconds / 60), seconds % 60)));
    }
}
