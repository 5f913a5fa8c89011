/*
 * Menu for a training programme that works through KfqHttpUtils. Every tap except the record link
 * first logs in and goes on only when the login response is positive. Stage mode reads the saved
 * stage setting and either starts that stage or, if none is saved, asks the user to pick one. The
 * stage-setting entry opens the same picker for editing. The picker either saves straight away or,
 * after a confirmation, cancels the old setting and then saves the new one.
 */
package com.selviro.ysframework.ui.drill.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.widget.layout.SettingBar;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.kfq.KfqHttpUtils;
import com.selviro.ysframework.other.DialogUtils;
import com.selviro.ysframework.ui.common.dialog.SelectKfqStageDialog;
import com.selviro.ysframework.ui.drill.activity.KfqxlFreeEnterActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlSceneEnterActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlShareActivity;
import com.selviro.ysframework.ui.drill.activity.KfqxlStageEnterActivity;
import com.selviro.ysframework.ui.drill.base.BaseNormalDrillEnterFragment;
import com.selviro.ysframework.ui.record.activity.RecordActivity;

public final class KfqxlEnterFragment extends BaseNormalDrillEnterFragment {

    /**
     * The fixed type and code go into the arguments Bundle; getDrillProjectCode returns the same
     * code.
     */
    public static KfqxlEnterFragment newInstance() {
        KfqxlEnterFragment fragment = new KfqxlEnterFragment();
        Bundle b = new Bundle();
        b.putString("type", "11111");
        b.putString("code", "374946586196705280");
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.kfqxl_enter_fragment;
    }

    @Override
    protected void initView() {
        super.initView();

        setOnClickListener(R.id.sb_stage_drill_mode,
                R.id.sb_free_drill_mode,
                R.id.sb_scene_drill_mode,
                R.id.sb_stage_setting,
                R.id.sb_share_have_gift,
                R.id.sb_record);
    }

    @Override
    protected void initData() {
        loadDrillProject();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sb_stage_drill_mode) {
            KfqHttpUtils.login(getAttachActivity(), loginResponse -> {
                // A response of zero or below ends the tap with no message.
                if (loginResponse > 0) {
                    KfqHttpUtils.readStageSetting((AppActivity) getAttachActivity(), kfqReadStageBean -> {
                        // An empty project code means no stage is saved yet, so the picker opens
                        // in start mode with nothing preselected.
                        if (TextUtils.isEmpty(kfqReadStageBean.getProjectcode())) {
                            showSelectKfqStageDialog(true, "");
                        } else {
                            KfqxlStageEnterActivity.start(getContext(), kfqReadStageBean);
                        }
                    });
                }
            });
        } else if (id == R.id.sb_free_drill_mode) {
            checkLoginStart(KfqxlFreeEnterActivity.class);
        } else if (id == R.id.sb_scene_drill_mode) {
            checkLoginStart(KfqxlSceneEnterActivity.class);
        } else if (id == R.id.sb_stage_setting) {
            KfqHttpUtils.login(getAttachActivity(), loginResponse -> {
                if (loginResponse > 0) {
                    // Opens the picker in edit mode, preselected with whatever code is saved, even
                    // an empty one.
                    KfqHttpUtils.readStageSetting((AppActivity) getAttachActivity(), kfqReadStageBean -> showSelectKfqStageDialog(false, kfqReadStageBean.getProjectcode()));
                }
            });
        } else if (id == R.id.sb_share_have_gift) {
            checkLoginStart(KfqxlShareActivity.class);
        } else if (id == R.id.sb_record) {
            // The record history opens directly, without a login step.
            RecordActivity.start(getContext(), StringUtils.getString(R.string.kfqxl_record), "22222", null);
        }
    }

    /**
     * isStart decides what happens after a save: true starts the stage activity with the saved
     * response, and false only shows a toast. For example, a stage-mode tap with nothing saved
     * passes true, so saving the picked stage launches it.
     */
    private void showSelectKfqStageDialog(boolean isStart, String projectCode) {
        new SelectKfqStageDialog.Builder(getContext())
                .setData(projectCode)
                .setListener((dialog, data, changed) -> {
                    // When the selection has changed, the cancel and the save run only inside the
                    // confirm callback. They are chained so that the save runs in the cancel's
                    // response.
                    if (changed) {
                        DialogUtils.showConfirm(getContext(),
                                R.string.kfqxl_stage_select_hint,
                                dialog1 -> KfqHttpUtils.cancelStageSetting((AppActivity) getAttachActivity(), response -> KfqHttpUtils.saveStageSetting((AppActivity) getAttachActivity(), data, response1 -> {
                                    if (isStart) {
                                        KfqxlStageEnterActivity.start(getContext(), response1);
                                    } else {
                                        toast(R.string.kfqxl_save_stage_ok);
                                    }
                                })));
                    } else {
                        // An unchanged selection is saved again without cancelling first.
                        KfqHttpUtils.saveStageSetting((AppActivity) getAttachActivity(), data, response -> {
                            if (isStart) {
                                KfqxlStageEnterActivity.start(getContext(), response);
                            } else {
                                toast(R.string.kfqxl_save_stage_ok);
                            }
                        });
                    }
                }).show();
    }

    /**
     * Starts the given activity only after a positive login response; a lower response does
     * nothing.
     */
    private void checkLoginStart(Class<? extends Activity> activityClass) {
        KfqHttpUtils.login(getAttachActivity(), loginResponse -> {
            if (loginResponse > 0) {
                startActivity(activityClass);
            }
        });
    }

    @Override
    protected String getDrillProjectCode() {
        return "374946586196705280";
    }

    /**
     * Left empty because every entry here launches from onClick after login.
     */
    @Override
    protected void startDrill() {
    }

    private void setBarTextColor(int status, int id) {
        SettingBar sbBar = findViewById(id);
        sbBar.setVisibility(status != -1 ? View.VISIBLE : View.GONE);
        sbBar.setLeftTextColor(status == 1 ?
                ContextCompat.getColor(getAttachActivity(), R.color.setting_bar_left_text_color)
                : ContextCompat.getColor(getAttachActivity(), R.color.text_disable_color));
    }
}
