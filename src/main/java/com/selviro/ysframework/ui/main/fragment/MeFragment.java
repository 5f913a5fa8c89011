/*
 * "Me" tab: it shows the logged-in user's nickname, masked phone number and avatar, and routes the
 * menu rows to their screens. The profile views are refreshed in onResume from LoginUtils, so each
 * return to this tab shows the stored user info. The system-message row shows a dot driven by an
 * observable list in MMkSdkManager. onClick maps each bound id to one screen or action.
 */
package com.selviro.ysframework.ui.main.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppConstant;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.app.TitleBarFragment;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.other.AppConfig;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.main.activity.HomeActivity;
import com.selviro.ysframework.ui.me.activity.ConsumableManageActivity;
import com.selviro.ysframework.ui.me.activity.HospitalHomeSearchActivity;
import com.selviro.ysframework.ui.me.activity.NearbyStoreActivity;
import com.selviro.ysframework.ui.me.activity.RecoveryAppointmentActivity;
import com.selviro.ysframework.ui.me.activity.SettingActivity;
import com.selviro.ysframework.ui.me.activity.SystemMessageActivity;
import com.selviro.ysframework.ui.me.activity.TeaseActivity;
import com.selviro.ysframework.ui.me.activity.UserInfoActivity;
import com.selviro.ysframework.widget.MeItemView;

/**
 *    desc   : 我的
 */

public final class MeFragment extends TitleBarFragment<HomeActivity> {

    /**
     * Factory with no arguments.
     */
    public static MeFragment newInstance() {
        return new MeFragment();
    }

    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_phone;
    /**
     * Menu row whose dot is toggled by the unread-list observer in initData.
     */
    private MeItemView meSysMsgPoint;

    @Override
    protected int getLayoutId() {
        return R.layout.me_fragment;
    }

    @Override
    protected void initView() {
        iv_avatar = findViewById(R.id.iv_avatar); //头像
        tv_name = findViewById(R.id.tv_name); //昵称
        tv_phone = findViewById(R.id.tv_phone); //手机号码
        // Every id bound below has a branch in onClick.
        meSysMsgPoint = findViewById(R.id.tv_system_msg); // 需要显示小圆点操作

        //绑定点击监听器
        setOnClickListener(R.id.iv_avatar, R.id.tv_name,
                R.id.tv_consumable_manage,
                R.id.tv_hospital_home,
                R.id.tv_nearby_store,
                R.id.tv_store_msg,
                R.id.tv_recovery_appointment,
                R.id.tv_tease,
                R.id.tv_system_msg,
                R.id.tv_setting);

    }

    @Override
    protected void initData() {
        // The observer is tied to this fragment's lifecycle, and the dot shows only for a
        // non-null, non-empty list; an empty list hides it.
        MMkSdkManager.sysMsgUnreadList.observe(this, urls ->
                meSysMsgPoint.setShowPoint(urls != null && !urls.isEmpty()));
    }

    /**
     * TitleBarFragment
     */
    @Override
    protected boolean isStatusBarDarkFont() {
        // Requests dark status-bar icons for this tab.
        return true;
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the parent fragment's status-bar setting.
        return !super.isStatusBarEnabled();
    }

    //onResume() 方法会在每次页面显示到前台时调用
    @Override
    public void onResume() {
        super.onResume();
        // The user is read again on every resume, so changes saved elsewhere appear when the tab
        // returns. The nickname falls back to the no_set string, and the avatar uses the
        // placeholder both while loading and on error, center-cropped and then circle-cropped. A
        // setting guide is also requested on each resume under the "guide_me_setting" key.
        UserInfoBean userInfo = LoginUtils.readUserInfo();

        //设置用户昵称或提示未设置
        tv_name.setText(MyUtils.checkNullStr(userInfo.getUsernick(), R.string.no_set));
        //获取并设置隐藏手机号码
        tv_phone.setText(MyUtils.getHidePhone(userInfo.getPersonphone()));

        //加载用户头像到 ImageView（使用 Glide 库）
        Glide.with(getActivity())
                .load(userInfo.getUserimagename())
                .placeholder(R.mipmap.ic_avatar_placeholder)
                .error(R.mipmap.ic_avatar_placeholder)
                // 圆形裁剪
                .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new CircleCrop())
                ).into(iv_avatar);

        // 显示设置入口的引导
        MyUtils.showGuideView(getActivity(), "guide_me_setting", findViewById(R.id.tv_setting),R.string.guide_me_setting, true, false, 0, 15, 15, 10, null);


    }

    /**
     * For consumables, checkConnect runs first in every case and debug builds open the screen even
     * when it fails; the hospital search opens with argument 0.
     */
    @SingleClick
    @Override
    public void onClick(View view) {

        // The avatar and the nickname lead to the same profile screen.
        if (view.getId() == R.id.iv_avatar || view.getId() == R.id.tv_name) { // 个人资料
            //该按钮点击到用户资料界面
            startActivity(UserInfoActivity.class);
        }  else if (view.getId() == R.id.tv_consumable_manage) { // 耗材管理
            // 假如是debug模式，不用检测设备是否连接
            if (MyUtils.checkConnect(getContext()) || AppConfig.isDebug()) {
                //设备连接后点击到耗材界面
                startActivity(ConsumableManageActivity.class);
            }
        } else if (view.getId() == R.id.tv_hospital_home) { // 专业家庭康复医院
            //点击到搜索医院界面
            HospitalHomeSearchActivity.start(getContext(), 0);
        } else if (view.getId() == R.id.tv_nearby_store) { // 附近门店
            //点击到附近门店界面
            startActivity(NearbyStoreActivity.class);
        } else if (view.getId() == R.id.tv_store_msg) { // 会员优惠资讯
            // This row opens no screen and delegates to AppConstant.checkNoSupportFunction.
            AppConstant.checkNoSupportFunction();
        } else if (view.getId() == R.id.tv_recovery_appointment) { // 预约康复
            //点击到预约康复界面
            startActivity(RecoveryAppointmentActivity.class);
        } else if (view.getId() == R.id.tv_tease) { // 吐槽
            // Opens with no extras.
            startActivity(TeaseActivity.class);
        } else if (view.getId() == R.id.tv_system_msg) { // 系统消息
            //点击到系统消息界面
            startActivity(SystemMessageActivity.class);
        } else if (view.getId() == R.id.tv_setting) { // 设置
            //点击到设置界面
            startActivity(SettingActivity.class);
        }
    }
}
