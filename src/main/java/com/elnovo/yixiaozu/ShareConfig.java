/*
 * Plain data holder for one share; all fields are public and may be null.
 */
package com.elnovo.yixiaozu;

/**
 * 分享的内容：小程序页面路径、封面图地址、网页地址、标题和描述
 */
public class ShareConfig {
    public String path;
    public String cover;
    public String url;
    public String title;
    public String desc;
}
