/*
 * Every map is keyed by milliseconds from the start of training, and a key is present only at
 * points where something happens. The list holds the template curve values in order.
 */
package com.selviro.ysframework.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *    desc   : 压力训练的时间线，每 200 毫秒一个点：键为毫秒
 */
public class DrillBean {
    /** 秒 */
    public int drillTotalTime;
    /** 动作开始的时间点 */
    public Map<Long, DrillCommandBean> commandMap = new HashMap<>();
    /** 41 快肌(Ⅱ类)，42 慢肌(Ⅰ类)收缩段 */
    public Map<Long, Integer> typeMap = new HashMap<>();
    /** 要播放的提示音 */
    public Map<Long, Integer> soundMap = new HashMap<>();
    /** 完成一次收缩的时间点，值为剩余次数 */
    public Map<Long, Integer> countMap = new HashMap<>();
    public int drillTotalCount;
    /** 模板曲线 */
    public List<Integer> amplitudeList = new ArrayList<>();
}
