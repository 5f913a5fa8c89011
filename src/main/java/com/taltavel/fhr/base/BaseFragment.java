/*
 * Fragment base with two hooks. initUI runs each time a view is created. lazyLoad runs once per
 * fragment instance, on the first resume while the fragment is not hidden. mLoaded lives on the
 * instance, so recreating the view calls initUI again but not lazyLoad.
 */
package com.taltavel.fhr.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dasiku.yibeinuo.R;

/**
 * 胎心页面的Fragment基类：视图建好后 initUI，第一次显示时 lazyLoad
 */
public class BaseFragment extends Fragment {
    protected View mView;
    private boolean mLoaded;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoaded && !isHidden()) {
            mLoaded = true;
            lazyLoad();
        }
    }

    protected void initUI() {
    }

    protected void lazyLoad() {
    }

    /** 标题栏的返回键关闭所在页面 */
    public void setUpNavigationBar(View titleBar) {
        View back = titleBar == null ? null : titleBar.findViewById(R.id.iv_basetitle_leftimg);
        if (back != null) {
            back.setOnClickListener(v -> requireActivity().finish());
        }
    }
}
