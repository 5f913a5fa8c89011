/*
 * Runs device firmware updates through the DFU library's base service; tapping its notification
 * opens DfuActivity.
 */
package com.selviro.ysframework.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 *    desc   : 设备固件升级服务(Nordic DFU)，通知点开回到升级界面
 */
public final class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
    }
}
