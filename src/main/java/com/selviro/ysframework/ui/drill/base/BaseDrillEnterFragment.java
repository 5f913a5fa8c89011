/*
 * Base for training-entry fragments: clickStartDrill asks MyUtils.checkConnectFunction about
 * typeId and stops there on false; on true it records the chosen project code and hands over to
 * the subclass's startDrill.
 */
package com.selviro.ysframework.ui.drill.base;

import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.TitleBarFragment;
import com.selviro.ysframework.other.MyUtils;

/**
 *    desc   : 训练入口页的基类：检查设备和功能后开始所选项目
 */
public abstract class BaseDrillEnterFragment<A extends AppActivity> extends TitleBarFragment<A> {
    /** 所选的项目编码 */
    protected String mCurrentSelectDrillProjectCode;

    /** 项目类型(设备功能判断用) */
    protected abstract String getDrillProjectCode();

    protected abstract void startDrill();

    protected void clickStartDrill(String projectCode, String typeId) {
        if (!MyUtils.checkConnectFunction(typeId)) {
            return;
        }
        // Stored before startDrill runs, so the subclass can read which project was chosen.
        mCurrentSelectDrillProjectCode = projectCode;
        startDrill();
    }
}
