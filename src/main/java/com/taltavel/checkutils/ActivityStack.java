/*
 * Process-wide list of native activities in the order they were pushed. Each entry is held through
 * a WeakReference, so the list doesn't keep a destroyed activity reachable. pushActivity appends
 * an entry, and popAllActivityExceptOne finishes every live entry after the first.
 */
package com.taltavel.checkutils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 原生页面栈，回到uni-app页面时一起关闭
 */
public class ActivityStack {
    private static final ActivityStack sInstance = new ActivityStack();
    private final List<WeakReference<Activity>> mStack = new ArrayList<>();

    public static ActivityStack getActivityStack() {
        return sInstance;
    }

    public void pushActivity(Activity activity) {
        mStack.add(new WeakReference<>(activity));
    }

    /** 关闭除最先打开的一个以外的全部页面 */
    public void popAllActivityExceptOne() {
        // Collected or already finishing entries are dropped first, so the one entry left is the
        // earliest activity still alive.
        mStack.removeIf(ref -> ref.get() == null || ref.get().isFinishing());
        while (mStack.size() > 1) {
            // Removes from the end, so the newest activities finish first.
            Activity activity = mStack.remove(mStack.size() - 1).get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
