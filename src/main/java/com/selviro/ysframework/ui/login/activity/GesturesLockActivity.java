/*
 * Lets the user enter a pattern by tapping grid cells and then pressing the done button, in one of
 * two modes. Each tap appends the cell's 1-based position once to mPattern. In verify mode the
 * pattern is compared with the stored lock password. In set mode the first valid entry is held in
 * mFirstPattern and a matching second entry is saved. Back logs out in verify mode and turns the
 * lock off in set mode.
 */
package com.selviro.ysframework.ui.login.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.UserSPUtils;

/**
 *    desc   : 手势密码：依次点九宫格的点(至少 4 个)。设置时画两遍一致后保存；验证时画对才进入
 */
public final class GesturesLockActivity extends AppActivity {
    private static final int MIN_POINTS = 4;
    /**
     * Holds the tapped positions in tap order. For example, tapping cells 1, 5, 9 and 6 gives
     * "1596".
     */
    private final StringBuilder mPattern = new StringBuilder();
    /**
     * Null until a first valid pattern is entered in set mode, and reset to null when the second
     * entry differs, so the user starts both entries again.
     */
    private String mFirstPattern;
    private boolean mIsVerify;
    private TextView mHint;

    public static void start(Context context, boolean isVerify) {
        context.startActivity(new Intent(context, GesturesLockActivity.class).putExtra("verify", isVerify));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gestures_lock_activity;
    }

    @Override
    protected void initView() {
        mHint = findViewById(R.id.tv_gesture_hint);
        GridLayout grid = findViewById(R.id.gl_gesture);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A child's index plus one is its point number, so the first cell is 1.
            int point = i + 1;
            grid.getChildAt(i).setOnClickListener(v -> {
                // A cell already in the pattern is ignored, so each point is counted once per
                // attempt.
                if (mPattern.indexOf(String.valueOf(point)) < 0) {
                    mPattern.append(point);
                    v.setSelected(true);
                }
            });
        }
        setOnClickListener(R.id.btn_gesture_done);
    }

    @Override
    protected void initData() {
        mIsVerify = getBoolean("verify");
        setTitle(mIsVerify ? R.string.gesture_verify : R.string.gesture_set);
        mHint.setText(mIsVerify ? R.string.gesture_verify_hint : R.string.gesture_set_hint);
    }

    private void clear() {
        mPattern.setLength(0);
        GridLayout grid = findViewById(R.id.gl_gesture);
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).setSelected(false);
        }
    }

    @Override
    public void onClick(View view) {
        String pattern = mPattern.toString();
        // The pattern is taken and the grid reset before any check, so every attempt, whether it
        // passes or fails, starts again from an empty grid.
        clear();
        // Fewer than MIN_POINTS points is rejected in both modes and leaves mFirstPattern
        // unchanged. For example, "159" is too short and "1596" is accepted.
        if (pattern.length() < MIN_POINTS) {
            mHint.setText(R.string.gesture_too_short);
            return;
        }
        if (mIsVerify) {
            if (pattern.equals(UserSPUtils.readLockPassword())) {
                finish();
            } else {
                mHint.setText(R.string.gesture_wrong);
            }
        } else if (mFirstPattern == null) {
            mFirstPattern = pattern;
            mHint.setText(R.string.gesture_again);
        } else if (mFirstPattern.equals(pattern)) {
            UserSPUtils.saveLockPassword(pattern);
            toast(R.string.gesture_saved);
            finish();
        } else {
            mFirstPattern = null;
            mHint.setText(R.string.gesture_not_same);
        }
    }

    /** 验证时返回即退出；设置时返回则不开启手势密码 */
    @Override
    public void onBackPressed() {
        if (mIsVerify) {
            LoginUtils.loginOut();
        } else {
            UserSPUtils.saveIsLock(false);
        }
        finish();
    }
}
