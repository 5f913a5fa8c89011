/*
 * Base fragment for screens with a title bar. onCreateView inflates the subclass layout.
 * onViewCreated wires the first title bar it finds, calls initView and can load data early, and
 * onResume loads data once per view and reapplies the status bar. HTTP callbacks show and hide the
 * host activity's dialog. When isUseEventBus returns true, the fragment is registered with
 * EventBus from onViewCreated until onDestroyView.
 */
package com.selviro.ysframework.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.base.action.HandlerAction;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 *    desc   : 带标题栏的 Fragment 基类：布局、初始化、点击、状态栏和网络请求的回调
 */
public abstract class TitleBarFragment<A extends AppActivity> extends Fragment
        implements HandlerAction, View.OnClickListener, OnTitleBarListener, OnHttpListener<Object> {
    /**
     * Root view from onCreateView; findViewById and setOnClickListener search it, so they only
     * work after inflation.
     */
    private View mView;
    /**
     * True once initData has run for the current view; cleared in onCreateView so that a recreated
     * view loads its data again.
     */
    private boolean mLoading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLoading = false;
        mView = inflater.inflate(getLayoutId(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = findTitleBar(view);
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        initView();
        // Early loading sets the flag first, so the onResume that follows does not call initData a
        // second time.
        if (isOnCreateViewInitData()) {
            mLoading = true;
            initData();
        }
        if (isUseEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoading) {
            mLoading = true;
            initData();
        }
        if (isStatusBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont()).init();
        }
    }

    /**
     * Depth-first in child order: returns the view itself if it is a TitleBar, otherwise the first
     * match among its children, or null when the tree has none.
     */
    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TitleBar bar = findTitleBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /** 在创建视图时就加载数据，否则第一次显示时加载 */
    protected boolean isOnCreateViewInitData() {
        return false;
    }

    protected boolean isUseEventBus() {
        return false;
    }

    public boolean isStatusBarEnabled() {
        return false;
    }

    protected boolean isStatusBarDarkFont() {
        return true;
    }

    /**
     * The erased cast is checked against AppActivity at runtime, so a host of another type throws
     * ClassCastException; a detached fragment gets null.
     */
    @SuppressWarnings("unchecked")
    public A getAttachActivity() {
        return (A) getActivity();
    }

    public <V extends View> V findViewById(int id) {
        return mView.findViewById(id);
    }

    /**
     * Each id must be present in the inflated layout, since the view found is used without a null
     * check.
     */
    public void setOnClickListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onLeftClick(View view) {
        finish();
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /**
     * Missing arguments give an empty Bundle, so getInt returns 0, getString returns null and
     * getBoolean returns its default.
     */
    private Bundle args() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    public int getInt(String name) {
        return args().getInt(name);
    }

    public String getString(String name) {
        return args().getString(name);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return args().getBoolean(name, defaultValue);
    }

    public void toast(int id) {
        ToastUtils.show(id);
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void showDialog() {
        if (getAttachActivity() != null) {
            getAttachActivity().showDialog();
        }
    }

    public void hideDialog() {
        if (getAttachActivity() != null) {
            getAttachActivity().hideDialog();
        }
    }

    /**
     * The dialog shown here is hidden again in onEnd.
     */
    @Override
    public void onStart(Call call) {
        showDialog();
    }

    @Override
    public void onSucceed(Object result) {
    }

    @Override
    public void onFail(Exception e) {
        toast(e.getMessage());
    }

    @Override
    public void onEnd(Call call) {
        hideDialog();
    }

    @Override
    public void onDestroyView() {
        // isUseEventBus must give the same answer as in onViewCreated, so that registration and
        // unregistration pair up.
        if (isUseEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        removeCallbacks();
        super.onDestroyView();
    }
}
