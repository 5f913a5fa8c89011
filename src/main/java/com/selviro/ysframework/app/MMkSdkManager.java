/*
 * Entry point for the pelvic-floor part. It is its own LifecycleOwner and stays in RESUMED for the
 * whole process, so no lifecycle event ends EasyHttp requests bound to it. init sets up the shared
 * libraries and the HTTP layer only once, but it stores the token on every call, and the header
 * supplier reads the token at request time. login posts the user's phone number with a hospital
 * and a department, saves the returned user, reports the result, and then loads system messages to
 * publish the unread ones through a LiveData.
 */
package com.selviro.ysframework.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.Utils;
import com.clj.fastble.BleManager;
import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.http.api.LoadRecordCountApi;
import com.selviro.ysframework.http.api.LoginHospitalApi;
import com.selviro.ysframework.http.api.LoadSystemMessageListApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.SoundUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 *    desc   : 盆底部分的入口：网络、存储、蓝牙、提示音的初始化和用户登录
 */
public final class MMkSdkManager implements LifecycleOwner {
    private static final MMkSdkManager sInstance = new MMkSdkManager();
    /** 未读系统消息 */
    public static final MutableLiveData<List<String>> sysMsgUnreadList = new MutableLiveData<>();
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    private boolean mInit;
    private String mToken = "";
    public LoadRecordCountApi.Bean mRecordCountBean;
    /** 训练数据是否实时发送到监测端 */
    public boolean mIsWebSocket;

    private MMkSdkManager() {
        // Staying in RESUMED means requests bound to this owner outlive any single screen.
        mLifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    public static MMkSdkManager getInstance() {
        return sInstance;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public String getToken() {
        return mToken;
    }

    /** 初始化一次；宿主的 token 是用户的身份 */
    public void init(Context context, String token) {
        // The token is updated before the once-only check, so a later call with a new token still
        // changes the header sent with each request.
        mToken = token == null ? "" : token;
        if (mInit) {
            return;
        }
        mInit = true;
        // The cast requires the application context to be an android.app.Application.
        Application application = (Application) context.getApplicationContext();
        Utils.init(application);
        ToastUtils.init(application);
        MMKV.initialize(application);
        BleManager.getInstance().init(application);
        SoundUtils.getInstance().init();
        Gson gson = new Gson();
        // The header supplier reads the mToken field on each request rather than capturing its
        // value now.
        EasyHttp.init(new OkHttpClient(), () -> AppConfig.SERVER_URL, () -> Collections.singletonMap("token", mToken),
                (body, type) -> {
                    // Every body is parsed with Gson; an HttpData whose request failed becomes an
                    // IllegalStateException that carries the server message instead of being
                    // returned.
                    Object result = gson.fromJson(body, type);
                    if (result instanceof HttpData && !((HttpData<?>) result).isRequestSucceed()) {
                        throw new IllegalStateException(((HttpData<?>) result).getMessage());
                    }
                    return result;
                });
    }

    /** 未读(状态 0)的系统消息编号 */
    public static void setUnreadMessages(List<LoadSystemMessageListApi.Bean> data) {
        List<String> unread = new ArrayList<>();
        for (LoadSystemMessageListApi.Bean bean : data) {
            // Only state 0 counts as unread; each code is stored as text, so code 12 becomes "12".
            if (bean.systemmessagestate == 0) {
                unread.add(String.valueOf(bean.totsystemmessageCode));
            }
        }
        // setValue must be called on the main thread, as LiveData requires.
        sysMsgUnreadList.setValue(unread);
    }

    public interface OnLoginListener {
        void onLogin(boolean success);
    }

    /** 以医院、科室登录(注册)当前用户 */
    public void login(String hospital, String dept, OnLoginListener listener) {
        EasyHttp.post(this)
                .api(new LoginHospitalApi(hospital, dept, LoginUtils.readUserInfo().getPersonphone()))
                .request(new HttpCallback<HttpData<UserInfoBean>>(null) {
                    @Override
                    public void onSucceed(HttpData<UserInfoBean> result) {
                        LoginUtils.saveUserInfo(result.getData());
                        mIsWebSocket = true;
                        // The listener learns of success before the message list loads, so the
                        // unread list may update after the next screen has opened.
                        listener.onLogin(true);
                        // A failed message load is ignored and leaves the unread list unchanged.
                        LoadSystemMessageListApi.load(0, 0, new LoadSystemMessageListApi.OnLoadCallback() {
                            @Override
                            public void onSucceed(List<LoadSystemMessageListApi.Bean> data) {
                                setUnreadMessages(data);
                            }

                            @Override
                            public void onFail(String msg) {
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure, the error message is shown as a toast before the listener is
                        // told false.
                        ToastUtils.show(e.getMessage());
                        listener.onLogin(false);
                    }
                });
    }
}
