/*
 * Base activity for the pelvic-floor screens. onCreate connects the first TitleBar found in the
 * content view to the back action, applies the status bar style, and registers with EventBus when
 * a subclass opts in; onDestroy undoes the registration and drops the loading dialog. The loading
 * dialog is reference-counted, so overlapping showDialog and hideDialog pairs, such as concurrent
 * requests through the HTTP callbacks, keep it visible until the last one ends. It also builds
 * simple text tab bars, each tab showing one of several fragments.
 */
package com.selviro.ysframework.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.R;

import org.greenrobot.eventbus.EventBus;

import okhttp3.Call;

/**
 *    desc   : 盆底部分的 Activity 基类：标题栏、状态栏、加载对话框、提示和网络请求的回调
 */
public abstract class AppActivity extends BaseActivity implements OnTitleBarListener, OnHttpListener<Object> {
    protected Context mContext;
    protected AppActivity mActivity;
    private TitleBar mTitleBar;
    private ImmersionBar mImmersionBar;
    private Dialog mDialog;
    private int mDialogCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        mActivity = this;
        super.onCreate(savedInstanceState);
        // Both here and in setTitle, a screen without a TitleBar is left as it is.
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            // ImmersionBar.setTitleBar pads the title bar so the status bar does not cover it.
            getStatusBarConfig().init();
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, getTitleBar());
            }
        }
        // A subclass that returns true from isUseEventBus must keep returning the same value,
        // because onDestroy checks it again before unregistering.
        if (isUseEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    /** 使用 EventBus 时返回 true */
    protected boolean isUseEventBus() {
        return false;
    }

    public TitleBar getTitleBar() {
        // The result is cached only when it is non-null, so a screen without a TitleBar repeats
        // the tree walk on every call.
        if (mTitleBar == null) {
            mTitleBar = obtainTitleBar(findViewById(android.R.id.content));
        }
        return mTitleBar;
    }

    /**
     * Depth-first search that returns the first TitleBar in child order, or null when there is
     * none.
     */
    private static TitleBar obtainTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TitleBar bar = obtainTitleBar(((ViewGroup) view).getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    @Override
    public void onLeftClick(View view) {
        onBackPressed();
    }

    public boolean isStatusBarEnabled() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return true;
    }

    /**
     * The defaults are dark status bar text and a white navigation bar; subclasses can override
     * isStatusBarDarkFont or this method.
     */
    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont()).navigationBarColor(R.color.white);
    }

    public ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    public void toast(int id) {
        ToastUtils.show(id);
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    /** 显示加载对话框，可多次叠加 */
    public void showDialog() {
        // Does nothing once the activity is finishing or destroyed, because showing a dialog on a
        // dead window throws; the count is not raised in that case either.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Each call adds one to the count: two overlapping requests raise it to 2, and the dialog
        // stays until two hideDialog calls bring it back to 0.
        mDialogCount++;
        // loadingDialog creates mDialog on first use, so mDialog is never null when show is called
        // below.
        if (!loadingDialog().isShowing()) {
            mDialog.show();
        }
    }

    public void hideDialog() {
        // The count stops at zero, so an unmatched hideDialog leaves it at zero.
        if (mDialogCount > 0) {
            mDialogCount--;
        }
        // Dismissal is skipped while the activity is finishing; onDestroy dismisses the dialog
        // then.
        if (mDialogCount == 0 && mDialog != null && mDialog.isShowing() && !isFinishing()) {
            mDialog.dismiss();
        }
    }

    private Dialog loadingDialog() {
        if (mDialog == null) {
            // The dialog is not cancelable, so the back key cannot close it; only hideDialog or
            // onDestroy can.
            mDialog = new Dialog(this, R.style.public_BaseDialogStyle);
            mDialog.setContentView(R.layout.dialog_progress_hud);
            mDialog.setCancelable(false);
        }
        return mDialog;
    }

    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    /** 加载对话框上的文字 */
    public void setDialogMessage(CharSequence message) {
        // loadingDialog builds the dialog if needed, so the message can be set before the first
        // show.
        TextView text = loadingDialog().findViewById(R.id.tv_hud_message);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
    }

    /** 加载对话框是否显示转圈 */
    public void setDialogShowLoading(boolean show) {
        loadingDialog().findViewById(R.id.pb_hud).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 标签页：tabBar 里每个标题一个标签，点击时在 containerId 里显示对应的 Fragment
     */
    protected void showTabs(int containerId, android.widget.LinearLayout tabBar, java.util.List<String> titles,
                            java.util.List<? extends androidx.fragment.app.Fragment> fragments, int selected) {
        // Rebuilds the bar from scratch. titles needs at least as many entries as fragments,
        // because titles.get(i) is read for each fragment.
        tabBar.removeAllViews();
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            // All fragments are added in one transaction with the tags tab0, tab1 and so on;
            // commitNow applies them before selectTab hides every tab except the selected one.
            transaction.add(containerId, fragments.get(i), "tab" + i);
            TextView tab = new TextView(this);
            tab.setText(titles.get(i));
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setPadding(24, 20, 24, 20);
            int index = i;
            // index is copied from i because a lambda can capture only effectively final
            // variables.
            tab.setOnClickListener(v -> selectTab(tabBar, fragments, index));
            // A width of zero with a weight of 1 splits the bar equally among the tabs.
            tabBar.addView(tab, new android.widget.LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        transaction.commitNow();
        selectTab(tabBar, fragments, selected);
    }

    /**
     * Shows only the fragment at index and hides the rest, giving that tab the highlight colour
     * and the others the plain colour. The tab views must be the bar's children in the same order
     * as the fragments, and an index out of range hides every fragment.
     */
    protected void selectTab(android.widget.LinearLayout tabBar, java.util.List<? extends androidx.fragment.app.Fragment> fragments, int index) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
            ((TextView) tabBar.getChildAt(i)).setTextColor(i == index ? 0xFFFF6B8B : 0xFF333333);
        }
        transaction.commitNow();
    }

    /**
     * Each request reported through this listener raises the dialog count here and lowers it in
     * onEnd, so the dialog stays up while any request is running.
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
    protected void onDestroy() {
        if (isUseEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        // Dismissing before super.onDestroy prevents the dialog's window from leaking.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Dropping the reference lets the dialog and its views be collected with the activity.
        mDialog = null;
        super.onDestroy();
    }
}
