package com.taltavel.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 监护中收到的胎心数据点，以及时长文字
 */
public class Listener {
    /** 手动胎动次数 */
    public int beatTimes;
    public final List<TimeData> beats = new ArrayList<>();

    public static class TimeData {
        public int heartRate;
        public int heartRate2;
        public int tocoWave;
        public int afmWave;
        public int mhr;
        /** 手动胎动标记 */
        public int beatZd;
        /** 自动胎动标记 */
        public int beatBd;
        /** 信号质量、胎动和宫缩复位标记 */
        public byte status1;
        /** 电量和通道 */
        public byte status2;

        public TimeData() {
        }

        public TimeData(int heartRate, int tocoWave) {
            this.heartRate = heartRate;
            this.tocoWave = tocoWave;
        }

        public TimeData(int heartRate, int heartRate2, int tocoWave, int mhr, byte status1, byte status2, int afmWave) {
            this(heartRate, tocoWave);
            this.heartRate2 = heartRate2;
            this.mhr = mhr;
            this.status1 = status1;
            this.status2 = status2;
            this.afmWave = afmWave;
        }
    }

    public synchronized void addBeat(TimeData data) {
        beats.add(data);
    }

    /** 秒数转 mm:ss */
    public static String formatTime(int seconds) {
        return String.format(java.util.Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
