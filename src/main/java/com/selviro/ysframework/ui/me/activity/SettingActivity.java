/*
 * Settings screen for the signed-in user: it fills rows and switches from stored preferences, the
 * cache size and the user info, and sends each row tap to another screen, a web page, a Bluetooth
 * command, cache cleanup or logout. Bluetooth results are not returned by the commands themselves;
 * they arrive as EventBus MessageEvents, which onMessageEvent shows on the main thread. Each
 * switch writes its flag through UserSPUtils from onCheckedChanged. onRestart runs initData again,
 * so values changed on screens opened from here show when the user comes back.
 */
package com.selviro.ysframework.ui.me.activity;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.AppConstant;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.dfu.DfuActivity;
import com.selviro.ysframework.http.api.LogoutApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.manager.CacheDataManager;
import com.selviro.ysframework.manager.ThreadPoolManager;
import com.selviro.ysframework.other.BleUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.other.UserSPUtils;
import com.selviro.ysframework.other.event.MessageEvent;
import com.selviro.ysframework.ui.common.dialog.DeviceVolumeDialog;
import com.selviro.ysframework.ui.common.dialog.MessageDialog;
import com.selviro.ysframework.ui.login.activity.GesturesLockActivity;
import com.selviro.ysframework.widget.helper.HelperView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 设置界面
 */
public final class SettingActivity extends AppActivity
        implements SwitchButton.OnCheckedChangeListener {

    SettingBar sb_clear_cache;
    SettingBar sb_app_version_update;

    SwitchButton switch_floating_window;
    SwitchButton switch_gesture_lock;
    SwitchButton switch_little_helper;

    SettingBar sb_change_phone_number;

    /**
     * Built on first use and kept, so volume events can update it while it is showing; null until
     * the volume row is first tapped with the check passing.
     */
    DeviceVolumeDialog.Builder mDeviceVolumeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected void initView() {
        sb_clear_cache = findViewById(R.id.sb_clear_cache);

        sb_app_version_update = findViewById(R.id.sb_app_version_update);

        switch_floating_window = findViewById(R.id.switch_floating_window);
        switch_gesture_lock = findViewById(R.id.switch_gesture_lock);
        switch_little_helper = findViewById(R.id.switch_little_helper);

        sb_change_phone_number = findViewById(R.id.sb_change_phone_number);

        // 隐藏小助手
        findViewById(R.id.layout_little_helper).setVisibility(View.GONE);

        switch_floating_window.setOnCheckedChangeListener(this);
        switch_gesture_lock.setOnCheckedChangeListener(this);
        // All three switches share one listener, which tells them apart by view id.
        switch_little_helper.setOnCheckedChangeListener(this);

        setOnClickListener(R.id.sb_change_phone_number,
                R.id.sb_change_login_password,
                R.id.sb_device_volume_setting,
                R.id.sb_query_device_count,
                R.id.sb_app_version_update,
                R.id.sb_device_info,
                R.id.sb_about,
                R.id.sb_privacy,
                R.id.sb_user_agreement,
                R.id.sb_contact_us,
                R.id.sb_clear_cache,
                R.id.sb_close_account,
                R.id.btn_exit_login);
    }

    /**
     * Must stay true: without EventBus registration onMessageEvent would receive nothing, and
     * neither the volume dialog nor the device count would update.
     */
    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    @Override
    protected void initData() {
        // The cache size is measured again each time initData runs, including on restart.
        sb_clear_cache.setRightText(CacheDataManager.getTotalCacheSize(this));
        sb_app_version_update.setRightText("1.0.10");

        // Restored with false as the second argument; if these restores reached onCheckedChanged,
        // a stored lock flag would reopen the gesture screen on every restart.
        switch_floating_window.setChecked(UserSPUtils.readIsFloatingWindow(), false);
        switch_gesture_lock.setChecked(UserSPUtils.readIsLock(), false);
        switch_little_helper.setChecked(UserSPUtils.readIsLittleHelper(), false);

        UserInfoBean userInfoBean = LoginUtils.readUserInfo();
        // The phone number is shown masked by MyUtils.getHidePhone.
        sb_change_phone_number.setRightText(MyUtils.getHidePhone(userInfoBean.getPersonphone()));

        // Points a guide at the floating-window row, keyed by its own string.
        MyUtils.showGuideView(this,
                "guide_me_setting_floating_window",
                findViewById(R.id.view_guide_floating_window),
                R.string.guide_me_setting_floating_window,
                false, false, 0,
                15, 15,
                100, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // initData also repeats the guide call and the cache size measurement each time.
        initData();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sb_change_phone_number) {
            startActivity(ChangePhoneActivity.class);
        } else if (view.getId() == R.id.sb_change_login_password) {
            startActivity(PasswordResetActivity.class);
        } else if (view.getId() == R.id.sb_device_volume_setting) {
            showDeviceVolumeDialog();
        } else if (view.getId() == R.id.sb_query_device_count) {
            queryDeviceCount();
        } else if (view.getId() == R.id.sb_app_version_update) {
            versionUpdate();
        } else if (view.getId() == R.id.sb_device_info) {
            // The firmware screen opens only when MyUtils.checkConnect passes.
            if (MyUtils.checkConnect(getContext())) {
                Intent intent = new Intent(mContext, DfuActivity.class);
                startActivity(intent);
            }
        } else if (view.getId() == R.id.sb_about) {
            // The three document rows share one web-page helper and differ only in title and the
            // code string passed.
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.setting_about), "10");
        } else if (view.getId() == R.id.sb_privacy) {
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.privacy), "11");
        } else if (view.getId() == R.id.sb_user_agreement) {
            MyUtils.startLoadWebUrl(this, StringUtils.getString(R.string.user_agreement), "12");
        } else if (view.getId() == R.id.sb_contact_us) {
            callPhoneNumber();
        } else if (view.getId() == R.id.sb_clear_cache) {
            clearCache();
        } else if (view.getId() == R.id.sb_close_account) {
            cancelAccount();
        } else if (view.getId() == R.id.btn_exit_login) {
            exitLogin();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.type) {
            // Volume reading, applied only while the dialog is showing; data must be an Integer
            // for the cast.
            case 1009:
                if (mDeviceVolumeDialog != null &&
                        mDeviceVolumeDialog.isShowing()) {
                    mDeviceVolumeDialog.updateVolume((Integer) messageEvent.data);
                }
                break;
            // Remaining device count: 37 is shown in the count tip, while anything above 100, such
            // as 150, shows the function-not-open tip instead.
            case 1010:
                int count = (int) messageEvent.data;
                if (count <= 100) {
                    DialogUtils.showTip(getContext(),
                            R.string.query_device_count,
                            StringUtils.getString(R.string.query_device_count_d, count));
                } else {
                    DialogUtils.showTip(getContext(), R.string.function_no_open);
                }
                break;
        }
    }

    private void versionUpdate() {
    }

    private void showDeviceVolumeDialog() {
        // Nothing happens unless the connection check for the isVolume function passes.
        if (MyUtils.checkConnectFunction("isVolume")) {
            if (mDeviceVolumeDialog == null) {
                mDeviceVolumeDialog = new DeviceVolumeDialog.Builder(getActivity())
                        .setTitle(R.string.device_volume_setting)
                        .setCancel(null)
                        .addOnShowListener(dialog -> {
                            BleUtils.getInstance().sendCommand(AppConstant.Command.VOLUME_READ);
                        });
            }

            mDeviceVolumeDialog.show();
        }
    }

    private void queryDeviceCount() {
        // Sends the query and returns; the count is displayed later by the 1010 case of
        // onMessageEvent.
        if (MyUtils.checkConnectFunction("isLease")) {
            BleUtils.getInstance().sendCommand(AppConstant.Command.LEASE_REMAINING_NUMBER);
        }
    }

    private void callPhoneNumber() {
        PhoneUtils.dial("4001234567");
    }

    private void clearCache() {
        // Glide's memory cache is cleared on the main thread, while its disk cache must be cleared
        // off it, hence the pool task.
        Glide.get(getActivity()).clearMemory();
        ThreadPoolManager.getInstance().execute(() -> {
            // 清除缓存
            CacheDataManager.clearAllCache(SettingActivity.this);
            Glide.get(getActivity()).clearDiskCache();
            // Back on the main thread to touch the view; the size is read after both clears so it
            // reflects them.
            post(() -> {
                // 重新显示缓存大小
                sb_clear_cache.setRightText(CacheDataManager.getTotalCacheSize(getActivity()));
            });
        });
    }

    private void cancelAccount() {
        // Only asks for confirmation and opens CancelAccountActivity; no account data changes
        // here.
        DialogUtils.showConfirm(getContext(),
                R.string.cancel_account,
                R.string.cancel_account_hint,
                dialog -> {
                    startActivity(CancelAccountActivity.class);
                });
    }

    private void exitLogin() {
        LogoutApi logoutApi = new LogoutApi(LoginUtils.readUserInfo().getPersonphone());
        // Local logout runs only on a successful server response; on failure the user stays signed
        // in locally.
        EasyHttp.post(this)
                .api(logoutApi)
                .request(new HttpCallback<HttpData<Void>>(this) {

                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        LoginUtils.loginOut();
                    }

                });
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        if (button.getId() == R.id.switch_gesture_lock) {
            // The flag is saved before the lock screen opens, whichever way the switch went.
            UserSPUtils.saveIsLock(checked);
            if (checked) {
                GesturesLockActivity.start(this, false);
            } else {
                toast(R.string.gesture_lock_on);
            }
        } else if (button.getId() == R.id.switch_floating_window) {
            if (checked) {
                // With overlay permission already granted the flag is saved at once; otherwise it
                // stays unsaved until permission is granted.
                if (PermissionUtils.isGrantedDrawOverlays()) {
                    UserSPUtils.saveIsFloatingWindow(true);
                    toast(R.string.floating_window_on);
                } else {
                    DialogUtils.showConfirm(getContext(),
                            R.string.title_floating_window_permission,
                            R.string.tip_floating_window_permission,
                            new MessageDialog.OnListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    PermissionUtils.requestDrawOverlays(new PermissionUtils.SimpleCallback() {
                                        @Override
                                        public void onGranted() {
                                            // The switch is already on, so setting it again calls
                                            // no listener: the flag is stored here.
                                            UserSPUtils.saveIsFloatingWindow(true);
                                            switch_floating_window.setChecked(true);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // Denial or cancel unchecks the switch; true was never
                                            // stored on this path, so view and stored flag agree.
                                            switch_floating_window.setChecked(false);
                                        }
                                    });
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {
                                    switch_floating_window.setChecked(false);
                                }
                            });
                }
            } else {
                // Turning the switch off stores false directly, with no permission step.
                UserSPUtils.saveIsFloatingWindow(false);
                toast(R.string.floating_window_off);
            }
        } else if (button.getId() == R.id.switch_little_helper) {
            // The flag is saved first either way; on, a HelperView with the helper icon is added,
            // and off removes it.
            UserSPUtils.saveIsLittleHelper(checked);
            if (checked) {
                HelperView.get()
                        .icon(R.mipmap.ic_helper)
                        .add();
            } else {
                HelperView.get().remove();
            }

            toast(checked ? R.string.little_helper_on : R.string.little_helper_off);
        }
    }

}
