/*
 * Plain holder of one locally saved game result: the year, the quarter and the score.
 */
package com.selviro.ysframework.ui.game.bean;

/**
 *    desc   : 本机保存的一局成绩：年、季度、分数
 */
public class GameRecordBean {
    public int year;
    public int quarter;
    public int score;

    public GameRecordBean(int year, int quarter, int score) {
        this.year = year;
        this.quarter = quarter;
        this.score = score;
    }
}
