/*
 * Lets the user set a recovery reminder made of an on/off switch, a time of day and the weekdays
 * it repeats on, all held in the signed-in user's parameter info. initData loads the stored user
 * info and the seven weekday names, then showData renders that bean into the time and repeat rows.
 * The time and repeat dialogs write their choice back into the same bean and call showData again,
 * so every row reads from that one object. Nothing is sent or stored until Save, which posts the
 * whole bean and writes it locally only after the request succeeds.
 */
package com.selviro.ysframework.ui.me.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.widget.layout.SettingBar;
import com.hjq.widget.view.SwitchButton;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.bean.UserInfoBean;
import com.selviro.ysframework.http.api.ChangeUserParamApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.ui.common.dialog.SelectDialog;
import com.selviro.ysframework.ui.common.dialog.TimeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class RecoveryAppointmentActivity extends AppActivity
        implements SwitchButton.OnCheckedChangeListener {

    SwitchButton switch_hint;

    CardView cv_time;
    SettingBar sb_time;

    CardView cv_repeat;
    SettingBar sb_repeat;

    /**
     * Shared state: the switch and both dialogs edit it in place, and saveUserInfo sends it whole.
     */
    UserInfoBean mUserInfoBean;

    /**
     * Hour and minute decoded from the stored reminder time; they preset the time dialog.
     */
    int mHours;
    int mMinutes;

    /**
     * Localized weekday names in resource order week_1 to week_7, so list position plus one is the
     * day number stored in the bean.
     */
    List<String> mWeekList;

    /**
     * Positions in mWeekList of the stored days, used to pre-tick the repeat dialog; each showData
     * rebuilds it.
     */
    int[] mWeekSelectIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.recovery_appointment_activity;
    }

    @Override
    protected void initView() {
        switch_hint = findViewById(R.id.switch_hint);
        cv_time = findViewById(R.id.cv_time);
        sb_time = findViewById(R.id.sb_time);
        cv_repeat = findViewById(R.id.cv_repeat);
        sb_repeat = findViewById(R.id.sb_repeat);

        switch_hint.setOnCheckedChangeListener(this);

        setOnClickListener(R.id.btn_save);
        setOnClickListener(sb_time, sb_repeat);
    }

    @Override
    protected void initData() {
        mUserInfoBean = LoginUtils.readUserInfo();

        mWeekList = Arrays.asList(StringUtils.getString(R.string.week_1),
                StringUtils.getString(R.string.week_2),
                StringUtils.getString(R.string.week_3),
                StringUtils.getString(R.string.week_4),
                StringUtils.getString(R.string.week_5),
                StringUtils.getString(R.string.week_6),
                StringUtils.getString(R.string.week_7)
        );

        showData();
    }

    private void showData() {
        switch_hint.setChecked(mUserInfoBean.getUserParamInfo().getRemindswitch());

        // The stored time is a string count of seconds from midnight; a missing remind time or an
        // empty string is read as 0 and shows as 00:00.
        String timeStr = (mUserInfoBean.getUserParamInfo().getRemindtime() == null ||
                TextUtils.isEmpty(mUserInfoBean.getUserParamInfo().getRemindtime().getTime()))
                ? "0"
                : mUserInfoBean.getUserParamInfo().getRemindtime().getTime();

        Integer time = Integer.valueOf(timeStr);

        // Example: 30600 % 86400 = 30600, and 30600 / 3600 = 8 hours; 30600 % 3600 = 1800, and
        // 1800 / 60 = 30 minutes.
        mHours = (time % (24 * 60 * 60)) / (60 * 60);
        mMinutes = (time % (60 * 60)) / 60;

        // Each part below 10 gets a leading 0, so 8 and 30 render as 08:30.
        sb_time.setRightText(((mHours < 10 ? 0 : "") + "" + mHours) + ":" +
                ((mMinutes < 10 ? 0 : "") + "" + mMinutes));

        List<Integer> weekIndexList = new ArrayList<>();

        List<String> weekList = new ArrayList<>();
        // Stored days are number strings; without a date list the repeat row stays blank and no
        // day is pre-selected.
        if (mUserInfoBean.getUserParamInfo().getRemindtime() != null &&
                mUserInfoBean.getUserParamInfo().getRemindtime().getDate() != null) {
            weekList = mUserInfoBean.getUserParamInfo().getRemindtime().getDate();
        }

        StringBuffer weekNames = new StringBuffer();
        for (int i = 0; i < weekList.size(); i++) {
            // Day number n is looked up as resource week_n, so 3 resolves to the week_3 text and
            // then to index 2 in mWeekList.
            String weekName = StringUtils.getString(ResourceUtils.getStringIdByName("week_" + weekList.get(i)));

            // Entries whose looked-up text is 0 are dropped from both the label and the selection.
            if (!"0".equals(weekName)) {
                weekNames.append(weekName);
                if (i != weekList.size() - 1) {
                    weekNames.append(",");
                }

                if (mWeekList.contains(weekName)) {
                    weekIndexList.add(mWeekList.indexOf(weekName));
                }
            }
        }

        // Copied into an int array because the repeat dialog's setSelect takes one.
        mWeekSelectIndex = new int[weekIndexList.size()];
        for (int i = 0; i < weekIndexList.size(); i++) {
            mWeekSelectIndex[i] = weekIndexList.get(i);
        }

        sb_repeat.setRightText(weekNames.toString());
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sb_time) {
            showTimeDialog();
        } else if (view.getId() == R.id.sb_repeat) {
            showRepeatDialog();
        } else if (view.getId() == R.id.btn_save) {
            saveUserInfo();
        }
    }

    private void showTimeDialog() {
        new TimeDialog.Builder(this)
                .setTitle(R.string.hint_time)
                .setHour(mHours)
                .setMinute(mMinutes)
                .setIgnoreSecond()
                .setListener((dialog, hour, minute, second) -> {
                    // Converted back to seconds from midnight, so 8:30 becomes 8*3600 + 30*60 =
                    // 30600; only the in-memory bean changes.
                    String time = String.valueOf(hour * 60 * 60 + minute * 60);
                    mUserInfoBean.getUserParamInfo().getRemindtime().setTime(time);
                    showData();
                })
                .show();
    }

    private void showRepeatDialog() {
        new SelectDialog.Builder(this)
                .setTitle(R.string.repeat)
                .setList(mWeekList)
                .setMaxSelect(mWeekList.size())
                .setSelect(mWeekSelectIndex)
                .setListener(new SelectDialog.OnListener<Integer>() {
                    @Override
                    public void onSelected(BaseDialog dialog, HashMap<Integer, Integer> data) {
                        List<String> weekList = new ArrayList<>();
                        // Dialog keys are 0-based positions in mWeekList; adding one gives the day
                        // number that showData maps back through week_n, so index 0 is stored as
                        // 1.
                        for (int key : data.keySet()) {
                            weekList.add(String.valueOf(key + 1));
                        }

                        // Replaces the whole stored list, so days left unticked are removed.
                        mUserInfoBean.getUserParamInfo().getRemindtime().setDate(weekList);
                        showData();
                    }
                })
                .show();
    }

    private void saveUserInfo() {
        ChangeUserParamApi changeUserInfo = new ChangeUserParamApi(mUserInfoBean);
        EasyHttp.post(this)
                .api(changeUserInfo)
                .request(new HttpCallback<HttpData<Void>>(this) {

                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        // The local copy is written only after the server accepts the change; the
                        // rows are then redrawn from the bean.
                        LoginUtils.saveUserInfo(mUserInfoBean);
                        showData();
                        DialogUtils.showOK(getContext(), R.string.save_ok);
                    }

                });
    }

    @Override
    public void onCheckedChanged(SwitchButton button, boolean checked) {
        mUserInfoBean.getUserParamInfo().setRemindswitch(checked);

        // Time and repeat rows are shown only while the reminder is on; their values stay in the
        // bean while hidden.
        cv_time.setVisibility(checked ? View.VISIBLE : View.GONE);
        cv_repeat.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
