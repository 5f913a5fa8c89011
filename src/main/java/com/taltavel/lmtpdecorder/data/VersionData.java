/*
 * Version text from a 0x03 frame, decoded as ASCII by LmtpDecoder.
 */
package com.taltavel.lmtpdecorder.data;

/** 设备的版本 */
public class VersionData {
    public String cmd;
}
