/*
 * Builds the settings screen as a list of SettingModel rows shown through SettingAdapter, and
 * writes each choice back through UserInfoManager. initData reads the stored values to preset the
 * selected sub-options and the switch state, then appends the rows; after that initAdapter
 * attaches the listeners. Each row's indexRow, not its list position, decides which stored value a
 * click or switch changes. The last row opens DPermissions, and the separate tv_permission view
 * opens it too.
 */
package com.taltavel.fhr.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnovo.jjs.elnovo.utils.YUmengConifg;
import com.elnovo.jjs.elnovo.utils.YxzAppManager;
import com.dasiku.yibeinuo.R;
import com.gyf.immersionbar.ImmersionBar;
import com.taltavel.checkutils.UserInfoManager;
import com.taltavel.fhr.base.BaseAct;

import java.util.ArrayList;

public class SettingAct extends BaseAct {
    private RecyclerView mRecyclerView;
    private SettingAdapter mSettingAdapter = null;
    /**
     * Rows are appended in the order indexRow 3, 0, 2, 8, 9, 10, so list position and indexRow
     * differ and must not be swapped.
     */
    private ArrayList<SettingModel> mSettingModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_act);
        ImmersionBar.with(this).statusBarColor(R.color.autoScore_bar).init();
        setUpNavigationBar(this.findViewById(R.id.rlv_titleC));

        initUI();
        initData();
    }

    private void initUI() {
        mRecyclerView = findViewById(R.id.recordList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // This view reaches the same permission screen as the last list row.
        findViewById(R.id.tv_permission).setOnClickListener(v ->
                intentToPermission()
        );
    }

    private void intentToPermission() {

        Intent intent = new Intent(this, DPermissions.class);
        this.startActivity(intent);
    }

    private void initData() {
        SettingModel settingModel = new SettingModel();
        // This is the only row built with isSwitch true; hasOpen mirrors the stored auto-complete
        // switch.
        settingModel.indexRow = 3;
        settingModel.isSwitch = true;
        settingModel.hasOpen =  UserInfoManager.getAutoComplete(this);
        settingModel.title = "自动结束";
        // The stored index selects one sub-option by position; for example, a stored 1 marks
        // "30min" as selected and the other two as unselected.
        int index = UserInfoManager.getAtCompleteIndex(this) ;
        settingModel.subModels.add(new SettingSubModel("20min后自动结束",index==0));
        settingModel.subModels.add(new SettingSubModel("30min后自动结束",index==1));
        settingModel.subModels.add(new SettingSubModel("40min后自动结束", index==2));
        mSettingModelList.add(settingModel);

        SettingModel settingModel1 = new SettingModel();
        settingModel1.indexRow = 0;
        settingModel1.isSwitch = false;
        settingModel1.hasOpen = false;
        settingModel1.title = "宫缩复位值";
        // A stored index outside 0 to 3 leaves every sub-option unselected.
        int tempIndex =  UserInfoManager.getFocoIndex(this);
        settingModel1.subModels.add(new SettingSubModel("宫缩复位到0", tempIndex==0));
        settingModel1.subModels.add(new SettingSubModel("宫缩复位到10", tempIndex==1));
        settingModel1.subModels.add(new SettingSubModel("宫缩复位到15", tempIndex==2));
        settingModel1.subModels.add(new SettingSubModel("宫缩复位到20", tempIndex==3));
        mSettingModelList.add(settingModel1);

        SettingModel settingModelJM = new SettingModel();
        settingModelJM.indexRow = 2;
        settingModelJM.isSwitch = false;
        settingModelJM.hasOpen = false;
        settingModelJM.title = "界面设置";
        int indexJM =  UserInfoManager.getJMIndex(this);
        settingModelJM.subModels.add(new SettingSubModel("胎心范围 50 -- 210bpm",  indexJM==0));
        settingModelJM.subModels.add(new SettingSubModel("胎心范围 30 -- 240bpm",  indexJM==1));
        mSettingModelList.add(settingModelJM);


        SettingModel settingReport = new SettingModel();
        settingReport.indexRow = 8;
        settingReport.isSwitch = false;
        settingReport.hasOpen = false;
        settingReport.title = "胎心监护图";
        int report =  UserInfoManager.getReportIndex(this);
        settingReport.subModels.add(new SettingSubModel("横屏",  report==0));
        settingReport.subModels.add(new SettingSubModel("竖屏",  report==1));
        mSettingModelList.add(settingReport);


        SettingModel settingBleType = new SettingModel();
        settingBleType.indexRow = 9;
        settingBleType.isSwitch = false;
        settingBleType.hasOpen = false;
        settingBleType.title = "蓝牙连接方式";
        int blueType =  UserInfoManager.getBlueType(this);
        // The stored value is inverted against position: BLE sits first but matches stored 1, and
        // SPP second matches stored 0, which the child-click handler writes back the same way.
        settingBleType.subModels.add(new SettingSubModel("BLE",  blueType==1));
        settingBleType.subModels.add(new SettingSubModel("SPP",  blueType==0));
        mSettingModelList.add(settingBleType);

        SettingModel permission = new SettingModel();
        permission.indexRow = 10;
        permission.isSwitch = false;
        permission.hasOpen = false;
        // isItem marks a row with no sub-options; it only navigates when tapped.
        permission.isItem = true;
        permission.title = "系统权限";
        mSettingModelList.add(permission);


        initAdapter();
    }

    private void initAdapter() {
        mSettingAdapter = new SettingAdapter(this, mSettingModelList);
        // The index passed in is the list position; the row is then looked up to get its indexRow
        // for dispatch.
        mSettingAdapter.setItemClickListener(index -> {

            // The bounds check guards only the dispatch; the lines after it still index the list
            // directly.
            if (index < mSettingModelList.size()) {
                SettingModel model = mSettingModelList.get(index);
                if (model.indexRow == 0) {
                    //宫缩
                } else if (model.indexRow == 1) {
                    //探头
                } else if (model.indexRow == 2) {
                } else if (model.indexRow == 3) {
                    //20、30、40 分钟
                    YxzAppManager.onUmengUtil(this, YUmengConifg.Event_fhr_auto, "自动结束");
                } else if (model.indexRow == 8) {
                    //报告
                    YxzAppManager.onUmengUtil(this, YUmengConifg.Event_fhr_direction, "胎心监护图方向");
                } else if (model.indexRow == 9) {

                } else if (model.indexRow == 10) {
                    // The permission row also falls through to the hasOpen toggle below after
                    // opening the screen.
                    intentToPermission();
                }
            }

            // Switch rows return here, so a tap never flips hasOpen on them; for those rows only
            // the switch callback changes it.
            if (mSettingModelList.get(index).isSwitch) return;

            mSettingModelList.get(index).hasOpen = !mSettingModelList.get(index).hasOpen;
            mSettingAdapter.notifyItemChanged(index);
        });

        mSettingAdapter.setItemChildClickListener((parent, position) -> {
            // All sub-options are cleared before the chosen one is set, so each row keeps exactly
            // one selection.
            for (SettingSubModel SettingSubModel : mSettingModelList.get(parent).subModels) {
                SettingSubModel.hasSelected = false;
            }

            SettingModel settingModel = mSettingModelList.get(parent);
            mSettingModelList.get(parent).subModels.get(position).hasSelected = true;

            if (settingModel.indexRow == 0) {
                UserInfoManager.setFocoIndex(this, position);
            } else if (settingModel.indexRow == 1) {
                UserInfoManager.setTDIndex(this, position);
            }else if (settingModel.indexRow == 2) {
                UserInfoManager.setJMIndex(this, position);
            } else if (settingModel.indexRow == 3) {
                UserInfoManager.setAtCompleteIndex(this, position);
            } else if (settingModel.indexRow == 8) {
                UserInfoManager.setReportIndex(this, position);
            }else if (settingModel.indexRow == 9) {
                // Position 0 (BLE) is stored as 1 and position 1 (SPP) as 0, matching how initData
                // reads the value back.
                if(position==0)
                    UserInfoManager.setBlueType(this, 1);
                else
                    UserInfoManager.setBlueType(this, 0);
            }

            mSettingAdapter.notifyItemChanged(parent);
        });

        // Persists the new switch state under the setting chosen by indexRow, then flips hasOpen
        // to follow it.
        mSettingAdapter.setOnItemSwitchChangeCallback((parent, isChecked) -> {
            SettingModel settingModel = mSettingModelList.get(parent);

            if (settingModel.indexRow == 3) {
                UserInfoManager.setAutoComplete(this, isChecked);
            } else if (settingModel.indexRow == 4) {
                UserInfoManager.setSingleDouble(this, isChecked);
            } else if (settingModel.indexRow == 5) {
                UserInfoManager.setFocoLine(this, isChecked);
            } else if (settingModel.indexRow == 6) {
                UserInfoManager.setAutoFhrLine(this, isChecked);
            } else if (settingModel.indexRow == 7) {
                UserInfoManager.setRTLine(this, isChecked);
            }else if (settingModel.indexRow == 8) {
                UserInfoManager.setRTLine(this, isChecked);
            }

            mSettingModelList.get(parent).hasOpen = !mSettingModelList.get(parent).hasOpen;
            // A switch row with no sub-options stops here, so the adapter is not told to redraw
            // it.
            if (mSettingModelList.get(parent).subModels.isEmpty()) return;

            // setManulSwitch is called before notifyItemChanged, so the adapter is prepared before
            // it rebinds the row.
            mSettingAdapter.setManulSwitch();
            mSettingAdapter.notifyItemChanged(parent);
        });

        mRecyclerView.setAdapter(mSettingAdapter);
    }
}
