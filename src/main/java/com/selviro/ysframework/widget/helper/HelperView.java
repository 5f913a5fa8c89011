/*
 * Puts a floating 48 dp icon in the bottom-right corner of each resumed activity's window and
 * opens a help page when it is tapped in an AppActivity. add registers lifecycle callbacks once
 * and attaches to the current top activity; after that, onActivityResumed attaches to each
 * activity as it resumes. The icon view is tagged with the singleton itself, which is how attach
 * avoids duplicates and how remove finds the icons to take out. icon should be called before add,
 * because attach reads mIcon when it builds the view.
 */
package com.selviro.ysframework.widget.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.selviro.ysframework.other.MyUtils;

/**
 *    desc   : 小助手：显示在各页面右下角的图标，点击打开使用说明
 */
public final class HelperView {
    private static final HelperView sInstance = new HelperView();
    private int mIcon;
    /**
     * Guards against registering the same callbacks twice when add is called again.
     */
    private boolean mAdded;
    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            attach(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public static HelperView get() {
        return sInstance;
    }

    public HelperView icon(int icon) {
        mIcon = icon;
        return this;
    }

    public void add() {
        if (!mAdded) {
            mAdded = true;
            Utils.getApp().registerActivityLifecycleCallbacks(mCallbacks);
        }
        // Attaches to the current top activity now, without waiting for its next resume; attach
        // skips it if the icon is already there.
        Activity top = ActivityUtils.getTopActivity();
        if (top != null) {
            attach(top);
        }
    }

    public void remove() {
        mAdded = false;
        Utils.getApp().unregisterActivityLifecycleCallbacks(mCallbacks);
        for (Activity activity : ActivityUtils.getActivityList()) {
            // Finds the icon by the singleton tag in each live activity's decor view.
            ImageView view = ((ViewGroup) activity.getWindow().getDecorView()).findViewWithTag(this);
            if (view != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    private void attach(Activity activity) {
        // The cast relies on the decor view being a FrameLayout, whose END | BOTTOM gravity then
        // pins the icon to the corner.
        FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
        // An icon already tagged in this window means the activity was attached before, for
        // example on an earlier resume.
        if (root.findViewWithTag(this) != null) {
            return;
        }
        ImageView view = new ImageView(activity);
        view.setTag(this);
        view.setImageResource(mIcon);
        view.setOnClickListener(v -> {
            // Taps in activities that are not AppActivity do nothing.
            if (activity instanceof com.selviro.ysframework.app.AppActivity) {
                MyUtils.startLoadWebUrl((com.selviro.ysframework.app.AppActivity) activity, "", "21");
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(SizeUtils.dp2px(48), SizeUtils.dp2px(48),
                Gravity.END | Gravity.BOTTOM);
        // Margins are dp converted to pixels: 16 from the end edge and 80 from the bottom.
        params.setMargins(0, 0, SizeUtils.dp2px(16), SizeUtils.dp2px(80));
        root.addView(view, params);
    }
}
