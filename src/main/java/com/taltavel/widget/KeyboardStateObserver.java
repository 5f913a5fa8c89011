/*
 * Reports the soft keyboard opening or closing by comparing the visible window height of the
 * activity's content view with the root view height on every global layout pass. Registering adds
 * one layout listener, and each pass runs onLayout. onLayout notifies only when the visible height
 * differs from the previous pass. unRegisterObserver removes that same listener instance.
 */
package com.taltavel.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 根据可见区域高度判断软键盘的弹出和收起
 */
public class KeyboardStateObserver {
    private View mContentView;
    private int mLastVisibleHeight;
    private OnKeyboardVisibilityListener mListener;
    /**
     * Kept in a field because each evaluation of a method reference makes a new object, and
     * removal needs the exact instance that was added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::onLayout;

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    public void getKeyboardStateObserver(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        mListener = listener;
    }

    public void unRegisterObserver() {
        if (mContentView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    }

    private void onLayout() {
        Rect rect = new Rect();
        mContentView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        int rootHeight = mContentView.getRootView().getHeight();
        // The first pass only records a baseline, because the stored height starts at 0. For
        // example, with a root of 2000 px, a visible height of 1200 px is below 1600 and reports
        // show, while 1900 px reports hide.
        if (mLastVisibleHeight != 0 && mListener != null && visibleHeight != mLastVisibleHeight) {
            // 可见区域少于整屏的八成视为键盘弹出
            if (visibleHeight < rootHeight * 0.8f) {
                mListener.onKeyboardShow();
            } else {
                mListener.onKeyboardHide();
            }
        }
        mLastVisibleHeight = visibleHeight;
    }
}
