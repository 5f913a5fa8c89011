/*
 * Trampoline activity with no UI of its own. On creation it passes the current user token and two
 * empty strings to the router's openLotDeviceMMK, then finishes straight away.
 */
package com.taltavel.chankang.mmk;

import android.app.Activity;
import android.os.Bundle;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.utils.YxzRouterManager;

/**
 *    desc   : 产康(盆底练)的入口：以当前用户进入盆底部分的"盆底练"页
 */
public class YCKMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YxzRouterManager.getInstance().openLotDeviceMMK(Application.userToken(), "", "");
        finish();
    }
}
