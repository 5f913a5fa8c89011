/*
 * Seven public int stimulation settings, all zero until set; no unit or range is enforced here.
 */
package com.selviro.ysframework.bean;

/**
 *    desc   : 电疗刺激参数
 */
public class PeriodParamBean {
    public int funType;
    public int squareType;
    public int frequency;
    public int pulseWidth;
    public int waveTime;
    public int runTime;
    public int restTime;
}
