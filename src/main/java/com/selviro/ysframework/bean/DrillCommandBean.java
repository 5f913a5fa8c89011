/*
 * One template action: its length, a display name and its relax or contract type, all public and
 * first set by the constructor.
 */
package com.selviro.ysframework.bean;

/**
 *    desc   : 压力训练模板的一个动作
 */
public class DrillCommandBean {
    /** 动作的秒数 */
    public float secondTime;
    public String name;
    /** 0 放松，1 收缩 */
    public int type;

    public DrillCommandBean(float secondTime, String name, int type) {
        this.secondTime = secondTime;
        this.name = name;
        this.type = type;
    }
}
