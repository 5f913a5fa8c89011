/*
 * All values are strings, and fields that are not set stay null. No serialVersionUID is declared,
 * so one is derived from the class shape.
 */
package com.selviro.ysframework.bean;

import java.io.Serializable;

/**
 *    desc   : 记录的训练数值(保存记录时的 docmentrecordparam)
 */
public class RecordDrillParamBean implements Serializable {
    /** 完成次数 */
    public String qty;
    /** 最大强度 */
    public String strength;
    /** 压力评估结果 */
    public String yl_pdjpg_result;
    /** 平均压力 */
    public String rpressure;
    /** Ⅰ类、Ⅱ类肌纤维最大值 */
    public String muscle1;
    public String muscle2;
}
