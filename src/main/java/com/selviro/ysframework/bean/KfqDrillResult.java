/*
 * Serializable result of one ball training session: type, name, percent, day, score and three
 * count/time pairs. All are set one by one through setters and start at zero or null.
 */
package com.selviro.ysframework.bean;

import java.io.Serializable;

/**
 *    desc   : 康复球训练的结果
 */
public class KfqDrillResult implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape and any field
     * change alters it.
     */
    private int drillType;
    private String drillName;
    private int percent;
    private int drillDay;
    /**
     * Counts are int and times are long; the unit of the times is left to the code that sets them.
     */
    private int count1;
    private long time1;
    private int count2;
    private long time2;
    private int count3;
    private long time3;
    private int score;

    public int getDrillType() {
        return drillType;
    }

    public void setDrillType(int drillType) {
        this.drillType = drillType;
    }

    public String getDrillName() {
        return drillName;
    }

    public void setDrillName(String drillName) {
        this.drillName = drillName;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getDrillDay() {
        return drillDay;
    }

    public void setDrillDay(int drillDay) {
        this.drillDay = drillDay;
    }

    public int getCount1() {
        return count1;
    }

    public void setCount1(int count1) {
        this.count1 = count1;
    }

    public long getTime1() {
        return time1;
    }

    public void setTime1(long time1) {
        this.time1 = time1;
    }

    public int getCount2() {
        return count2;
    }

    public void setCount2(int count2) {
        this.count2 = count2;
    }

    public long getTime2() {
        return time2;
    }

    public void setTime2(long time2) {
        this.time2 = time2;
    }

    public int getCount3() {
        return count3;
    }

    public void setCount3(int count3) {
        this.count3 = count3;
    }

    public long getTime3() {
        return time3;
    }

    public void setTime3(long time3) {
        this.time3 = time3;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
