/*
 * Parsed fetal data file with a start time, a duration and a flat list of integers; at ten values
 * per sample and four samples per second, 60 seconds is 2400 entries.
 */
package com.taltavel.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎心数据文件：每秒4个采样，每个采样10个数
 */
public class LKWaveModel {
    public long begindate;
    /** 时长，秒 */
    public String tlong;
    public List<Integer> data = new ArrayList<>();
}
