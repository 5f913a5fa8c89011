/*
 * Keeps a weak reference to the activity last passed to setCurrentActivity, so callers can reach
 * the top page without keeping it alive.
 */
package com.elnovo.jjs.elnovo;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示的Activity，插件和弹窗从这里取得顶层页面
 */
public class MyActivityManager {
    private static final MyActivityManager sInstance = new MyActivityManager();
    private WeakReference<Activity> mCurrentActivity;

    public static MyActivityManager getInstance() {
        return sInstance;
    }

    public Activity getCurrentActivity() {
        // Returns null before the first set call, or once the referenced activity has been
        // garbage-collected.
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }
}
