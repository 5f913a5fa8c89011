/*
 * Base activity for screens that start a training after a project is chosen; it opts into
 * EventBus, leaves startDrill to subclasses and wraps the shared connection-and-function check.
 */
package com.selviro.ysframework.ui.drill.base;

import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.event.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *    desc   : 选择项目后开始训练的界面基类：检查设备连接和功能
 */
public abstract class BaseDrillEntryActivity extends AppActivity {

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    public abstract void startDrill();

    /** 已连接并且设备支持该项目类型 */
    protected boolean checkConnectFunction(String projectTypeId) {
        return MyUtils.checkConnectFunction(projectTypeId);
    }

    /**
     * The body is empty, so every MessageEvent delivered here on the main thread is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }
}
