/*
 * Reads and saves the stored user through UserSPUtils, and handles logout. Logout clears the
 * stored user, drops the Bluetooth and socket connections, and finishes every open activity that
 * is an AppActivity.
 */
package com.selviro.ysframework.other;

import com.blankj.utilcode.util.ActivityUtils;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.UserInfoBean;

/**
 *    desc   : 登录状态
 */
public final class LoginUtils {

    /** 当前用户，未登录时为空的用户 */
    public static UserInfoBean readUserInfo() {
        return UserSPUtils.readUserInfo(false);
    }

    public static void saveUserInfo(UserInfoBean userInfo) {
        UserSPUtils.saveUserInfo(userInfo);
    }

    /** 退出登录：清除用户，断开设备，关闭盆底部分的页面 */
    public static void loginOut() {
        // The stored user is cleared first, then the device connections are closed.
        UserSPUtils.clear();
        BleUtils.getInstance().disconnect(true);
        SocketUtils.getInstance().disconnect();
        // Only AppActivity instances are finished, and activities of other types stay open.
        for (android.app.Activity activity : ActivityUtils.getActivityList()) {
            if (activity instanceof AppActivity) {
                activity.finish();
            }
        }
    }

    public static void loginOut(int messageId) {
        // The toast is shown before the logout runs.
        ToastUtils.show(messageId);
        loginOut();
    }
}
