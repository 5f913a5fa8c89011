/*
 * Maternal heart rate from a 0x02 frame, one unsigned byte, so 0-255.
 */
package com.taltavel.lmtpdecorder.data;

/** 母亲心率 */
public class MhrData {
    public int mhr;
}
