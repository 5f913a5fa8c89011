/*
 * One coupon: amount, minimum spend, validity times as longs, and a selection flag for the list.
 */
package com.taltavel.app.model;

public class YxzCouponModel {
    public boolean isSelect;
    public float amount;
    public float minPoint;
    public long beginTime;
    /** 0 及以下表示不过期 */
    public long endTime;
}
