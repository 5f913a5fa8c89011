/*
 * Only modeId and code go through the constructor; the other fields are public and stay zero until
 * assigned.
 */
package com.selviro.ysframework.bean;

import java.io.Serializable;

/**
 *    desc   : 项目(模板)参数的一段：模式、电疗通道/波形/预设，
 *             压力训练的收缩、放松时间和收缩强度(平均压力的百分比)，重复次数
 */
public class ProjectParamBean implements Serializable {
    /**
     * Serializable with a fixed id, so it can travel inside the drill parameter objects that hold
     * it.
     */
    private static final long serialVersionUID = 1L;
    public int modeId;
    public long code;
    public int channel;
    public int wavemode;
    public int preset;
    /** 收缩秒数 */
    public int shrinkTime;
    /** 放松秒数 */
    public int relaxTime;
    /** 收缩强度，平均压力的百分比 */
    public int percent;
    /** 重复次数 */
    public int count;

    public ProjectParamBean(int modeId, long code) {
        this.modeId = modeId;
        this.code = code;
    }
}
