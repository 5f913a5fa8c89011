/*
 * Public float and int fields for one evaluation result; type tells which kind filled it, and
 * fields that are not set stay zero.
 */
package com.selviro.ysframework.bean;

/**
 *    desc   : 肌电评估数据，type 30-34
 */
public class JdpgbgBleBean {
    public int type;
    public float avg;
    public float byxs;
    public float kssMax;
    public float kssRestTime;
    public float mssAvg;
    public float mssByxs;
    public float mssRestTime;
    public float hjxAvg;
    public float hjxByxs;
    public int pdjFatigue;
    public int pdjFatigue2;
    public int fjInvolvement;
}
