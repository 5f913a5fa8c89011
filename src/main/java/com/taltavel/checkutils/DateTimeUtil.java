/*
 * Time formatting helpers, plus a decoder that turns a saved fetal-monitor JSON file into a
 * fixed-length array of TimeData slots for playback. getDatas sizes the array from the duration
 * and loads the file through FileUtils.jsonFile2Object. It then decodes each slot from a window of
 * 20 consecutive values, and value() turns reads past the end into zero.
 */
package com.taltavel.checkutils;

import com.taltavel.model.LKWaveModel;
import com.taltavel.util.Listener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateTimeUtil {

    /** 毫秒时间(文字)按格式输出 */
    public static String getFormatCurrentTime(String millis, String pattern) {
        // Throws NumberFormatException unless millis is whole-number text.
        return getSpecificTime(Long.parseLong(millis), pattern);
    }

    public static String getSpecificTime(long millis, String pattern) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 时长文字，如 20分15秒 */
    public static String getTime(int seconds) {
        // Minutes are never rolled into hours: 1215 gives 20分15秒 and 3725 gives 62分5秒.
        return seconds / 60 + "分" + seconds % 60 + "秒";
    }

    /**
     * 胎心数据文件按每500毫秒一格读出：每格取两个采样(20个数)，
     * 胎心、胎动、宫缩和胎动标记，不足的格子补空
     */
    public static Listener.TimeData[] getDatas(int length, String recordPath, String fhrFile) {
        // length is in milliseconds, and integer division drops a partial trailing slot, so 10300
        // ms gives 20 slots.
        Listener.TimeData[] datas = new Listener.TimeData[length / 500];
        LKWaveModel model = FileUtils.jsonFile2Object(new File(recordPath, fhrFile).getAbsolutePath(), LKWaveModel.class);
        // A null model, when the file couldn't be read, leaves every slot empty.
        List<Integer> data = model == null ? java.util.Collections.emptyList() : model.data;
        for (int i = 0; i < datas.length; i++) {
            int j = i * 20;
            // A slot is decoded only if at least its first 10 values exist. With 35 values, slot 1
            // (j = 20 ≤ 25) is decoded and its missing tail reads as zeros, while slot 2 (j = 40)
            // becomes TimeData(0, 0).
            if (j > data.size() - 10) {
                datas[i] = new Listener.TimeData(0, 0);
                continue;
            }
            Listener.TimeData slot = new Listener.TimeData();
            // Masking with 0xff keeps only the low byte, so each field is 0-255.
            slot.heartRate = value(data, j) & 0xff;
            slot.afmWave = value(data, j + 2) & 0xff;
            slot.tocoWave = value(data, j + 3) & 0xff;
            // Offsets 5 and 6 and offsets 15 and 16 are the same two fields in the first and
            // second sample, so a mark in either sample flags the slot.
            slot.beatZd = value(data, j + 6) != 0 || value(data, j + 16) != 0 ? 1 : 0;
            slot.beatBd = value(data, j + 5) != 0 || value(data, j + 15) != 0 ? 1 : 0;
            // 前半格没有宫缩复位标记时用后半格的标记
            int half = value(data, j + 9) == 0 && value(data, j + 19) != 0 ? 10 : 0;
            // Packs the flags into status1: bits 0-1 come from offset 4, then bits 2, 3 and 4 come
            // from offsets 5, 6 and 9 of the chosen half. Only the lowest bit of each marker value
            // counts, so values 3, 1, 1, 1 give 3 + 4 + 8 + 16 = 31.
            slot.status1 = (byte) ((value(data, j + 4) & 0x03) + ((value(data, j + half + 5) << 2) & 0x04)
                    + ((value(data, j + half + 6) << 3) & 0x08) + ((value(data, j + half + 9) << 4) & 0x10));
            datas[i] = slot;
        }
        return datas;
    }

    private static int value(List<Integer> data, int index) {
        // Any index past the end reads as 0.
        return index < data.size() ? data.get(index) : 0;
    }
}
