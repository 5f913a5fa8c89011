/*
 * Six public fields, all set together by the constructor and still writable afterwards; no value
 * is checked.
 */
package com.selviro.ysframework.bean;

/**
 *    desc   : 康复球训练的一个动作
 */
public class KfqDrillActionData {
    public int actionTime;
    public int remainingCount;
    public String actionName;
    public boolean isShirkImg;
    public boolean isConsumeCount;
    public int soundId;

    public KfqDrillActionData(int actionTime, int remainingCount, String actionName, boolean isShirkImg, boolean isConsumeCount, int soundId) {
        this.actionTime = actionTime;
        this.remainingCount = remainingCount;
        this.actionName = actionName;
        this.isShirkImg = isShirkImg;
        this.isConsumeCount = isConsumeCount;
        this.soundId = soundId;
    }
}
