/*
 * Constants for event ids; each string value is identical to its field name.
 */
package com.elnovo.jjs.elnovo.utils;

/**
 * 统计事件id
 */
public class YUmengConifg {
    public static final String Event_fhr_auto = "Event_fhr_auto";
    public static final String Event_fhr_direction = "Event_fhr_direction";
    public static final String Event_fhr_buy = "Event_fhr_buy";
    public static final String Event_fhr_doctor = "Event_fhr_doctor";
}
