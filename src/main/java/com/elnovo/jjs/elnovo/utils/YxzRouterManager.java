/*
 * Sends the host app to other screens: consult and customer-service pages, an in-app web page, and
 * the pelvic-floor part through MMkSdkManager. It also makes two server calls whose replies are
 * only logged. Every screen is started from the activity last recorded in MyActivityManager, and
 * the application context is used when none is alive. The jumpCustomer, qyuJumpCustomer and
 * jumpConsumer variants all open the same customer service with an empty source.
 */
package com.elnovo.jjs.elnovo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnovo.jjs.elnovo.Application;
import com.elnovo.jjs.elnovo.MyActivityManager;
import com.elnovo.jjs.elnovo.privacy.ConsumerVC;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.ui.main.activity.HomeActivity;
import com.taltavel.model.BaseResponse;
import com.taltavel.net.MineApiProvider;

import consult.ConsultActivity;
import rx.Observer;

/**
 * 打开问诊、客服等外部服务的页面；刷新登录和上传日志
 */
public class YxzRouterManager {
    private static final YxzRouterManager sInstance = new YxzRouterManager();

    public static YxzRouterManager getInstance() {
        return sInstance;
    }

    /**
     * Prefers the live top activity so new screens join its task; the application context is only
     * a fallback.
     */
    private static Context context() {
        Activity current = MyActivityManager.getInstance().getCurrentActivity();
        return current != null ? current : Application.getContext();
    }

    private void openConsult(String service, String source) {
        Context context = context();
        // The user token is read at call time, so each opened page gets the current value.
        Intent intent = new Intent(context, ConsultActivity.class)
                .putExtra(ConsultActivity.EXTRA_SERVICE, service)
                .putExtra(ConsultActivity.EXTRA_TOKEN, Application.userToken())
                .putExtra(ConsultActivity.EXTRA_SOURCE, source);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it, startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 医生列表(在线问诊) */
    public void jumpDoctorList() {
        openConsult(ConsultActivity.SERVICE_DOCTORS, "");
    }

    /** 我的医生 */
    public void jumpMeDoctorList() {
        openConsult(ConsultActivity.SERVICE_MY_DOCTORS, "");
    }

    /** 客服，source 为统计来源 */
    public void jumpCustomerQiyu(String source) {
        openConsult(ConsultActivity.SERVICE_CUSTOMER, source);
    }

    public void jumpCustomer() {
        jumpCustomerQiyu("");
    }

    public void qyuJumpCustomer() {
        jumpCustomerQiyu("");
    }

    public void jumpConsumer() {
        jumpCustomerQiyu("");
    }

    /** 应用内网页 */
    public void jumpWebUrl(String url, String title) {
        Context context = context();
        Intent intent = new Intent(context, ConsumerVC.class).putExtra("pathUrl", url).putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 盆底部分：以宿主的 token 初始化，在设备所属的医院下登录后打开主页 */
    public void openLotDevice(String token, String deviceId) {
        openLotDevice(token, deviceId, "", HomeActivity.TAB_HOME);
    }

    /** 同 openLotDevice，打开"盆底练"页 */
    public void openLotDeviceMMK(String token, String deviceId, String mmkId) {
        openLotDevice(token, deviceId, mmkId, HomeActivity.TAB_MMK);
    }

    /**
     * Initializes the SDK with the host token, then logs in, and opens HomeActivity on the chosen
     * tab only when login succeeds; on failure nothing opens. MMkSdkManager.init stores the token
     * on every call but sets up its libraries only the first time.
     */
    private void openLotDevice(String token, String deviceId, String mmkId, int tab) {
        Context context = context();
        MMkSdkManager.getInstance().init(context, token);
        // The context captured here is used again in the callback after the network reply arrives.
        MMkSdkManager.getInstance().login(deviceId, mmkId, success -> {
            if (success) {
                HomeActivity.start(context, tab);
            }
        });
    }

    /** 刷新服务器上的登录状态 */
    public static void refreshLoginStatus() {
        MineApiProvider.getInstance().fetchRefreshInfo(Application.userToken(), logReply("刷新登录状态:"));
    }

    /** 上传一行日志到服务器 */
    public static void uploadLog(String log) {
        MineApiProvider.getInstance().upLoadLog(log, logReply("上传日志:"));
    }

    /**
     * Builds an observer that puts what in front of each log line, so both server calls share one
     * reply handler; onCompleted needs no work.
     */
    private static Observer<BaseResponse> logReply(String what) {
        return new Observer<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(what + e);
            }

            @Override
            public void onNext(BaseResponse response) {
                LogUtils.i(what + response.msg);
            }
        };
    }
}
