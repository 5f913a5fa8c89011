package com.selviro.ysframework.bean;

/**
 *    desc   : 设备报警：b 漏气，c-h 电极1-6，值为字节的十六进制("30" 正常)
 */
public class AlarmBean {
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
}
