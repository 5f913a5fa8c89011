/*
 * Plain holder for the version-check result; versionDesc starts as an empty string rather than
 * null.
 */
package com.elnovo.jjs.elnovo.update.apkupdata;

/**
 * 最新版本：是否可更新、是否可跳过、更新说明和安装包地址
 */
public class VersionResponse {
    public boolean canUpdata;
    public boolean selectUpdata;
    public String versionDesc = "";
    public String downloadUrl;

    public boolean isCanUpdata() {
        return canUpdata;
    }

    public boolean isSelectUpdata() {
        return selectUpdata;
    }
}
