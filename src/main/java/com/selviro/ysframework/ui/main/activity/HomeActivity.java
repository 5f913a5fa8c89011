/*
 * Main screen that hosts four fragments under four radio-style tabs. All four fragments are added
 * once in initData and then only shown or hidden, so each keeps its state across tab switches. The
 * starting tab comes from the "tab" extra, both at creation and in onNewIntent, with TAB_HOME as
 * the default. If the lock flag is set, the gesture lock is opened in verify mode on creation.
 */
package com.selviro.ysframework.ui.main.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.ui.login.activity.GesturesLockActivity;
import com.selviro.ysframework.ui.main.fragment.HomeFragment;
import com.selviro.ysframework.ui.main.fragment.MeFragment;
import com.selviro.ysframework.ui.main.fragment.MmkFragment;
import com.selviro.ysframework.ui.main.fragment.RecordFragment;
import com.selviro.ysframework.widget.HomeRadioView;

import java.util.Arrays;
import java.util.List;

/**
 *    desc   : 盆底部分的主页：首页、盆底练、记录、我的四个标签
 */
public final class HomeActivity extends AppActivity {
    public static final int TAB_HOME = 0;
    public static final int TAB_MMK = 1;
    public static final int TAB_RECORD = 2;
    public static final int TAB_ME = 3;
    /**
     * Intent extra holding one of the TAB_ constants.
     */
    private static final String INTENT_KEY_TAB = "tab";
    private List<Fragment> mFragments;
    private List<HomeRadioView> mTabs;

    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, HomeActivity.class).putExtra(INTENT_KEY_TAB, tab);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity;
    }

    @Override
    protected void initView() {
        // The list order must match the TAB_ constants and mFragments, because switchTab uses the
        // same index for both lists.
        mTabs = Arrays.asList(findViewById(R.id.hr_home), findViewById(R.id.hr_mmk), findViewById(R.id.hr_record),
                findViewById(R.id.hr_me));
        for (int i = 0; i < mTabs.size(); i++) {
            int index = i;
            // Each listener captures its own index, so a check change on the third tab calls
            // switchTab(2).
            mTabs.get(i).setOnCheckedChangeListener((view, checked) -> switchTab(index));
        }
    }

    @Override
    protected void initData() {
        // Same order as mTabs: home, training, record and me.
        mFragments = Arrays.asList(HomeFragment.newInstance(), MmkFragment.newInstance(), RecordFragment.newInstance(),
                MeFragment.newInstance());
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            transaction.add(R.id.fl_home_container, fragment);
        }
        // commitNow adds the fragments synchronously, so the show and hide transaction in
        // switchTab finds them already attached.
        transaction.commitNow();
        // An index outside 0 to 3 would not match any fragment and would make the get call at the
        // end of switchTab throw.
        switchTab(getIntent().getIntExtra(INTENT_KEY_TAB, TAB_HOME));
        if (UserSPUtils.readIsLock()) {
            GesturesLockActivity.start(this, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the existing fragments and only changes the visible tab.
        switchTab(intent.getIntExtra(INTENT_KEY_TAB, TAB_HOME));
    }

    /**
     * Shows the fragment at index and hides the others, checks only the matching tab, then calls
     * the shown fragment's onResume. It depends on mFragments, which is set only in initData.
     */
    public void switchTab(int index) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == index) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
            // Keeps the tab checked state in step with the visible fragment, for example index 1
            // checks only the training tab.
            mTabs.get(i).setChecked(i == index);
        }
        transaction.commitNow();
        // 隐藏的 Fragment 不会在 onResume 里加载，显示时再加载一次
        mFragments.get(index).onResume();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }
}
