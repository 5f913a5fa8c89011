package com.taltavel.model;

/**
 * 孕妈资料和租赁、医生判读次数
 */
public class MotherInfo {
    public String realName;
    public String age;
    /** 孕周，如 32周+1天 */
    public String gravidaWeek;
    /** 租赁订单，null 表示没有租赁 */
    public String orderId;
    /** 剩余租赁天数 */
    public String usableDay;
    /** 剩余医生判读次数，-1 不限 */
    public String usableCount;
}
