/*
 * Singleton over a private SharedPreferences file that stores one long value. initUserInfoSpUtils
 * must run before the getter or setter, because mSp stays null until then.
 */
package com.elnovo.jjs.elnovo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存安装包下载任务的id，下次下载前先移除旧任务
 */
public class UserInfoSpUtils {
    private static final UserInfoSpUtils sInstance = new UserInfoSpUtils();
    private static final String KEY_DOWNLOAD_ID = "downloadId";
    private SharedPreferences mSp;

    public static UserInfoSpUtils getInstance() {
        return sInstance;
    }

    public void initUserInfoSpUtils(Context context) {
        mSp = context.getSharedPreferences("user_info_sp", Context.MODE_PRIVATE);
    }

    public long getDownLoadId() {
        // Returns -1 when no id has been saved yet.
        return mSp.getLong(KEY_DOWNLOAD_ID, -1L);
    }

    public void setDownloadId(long id) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        mSp.edit().putLong(KEY_DOWNLOAD_ID, id).apply();
    }
}
