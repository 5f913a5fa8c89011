/*
 * Records tab: it shows a count for each kind of session and opens the record list for the tapped
 * kind. On every resume, loadData sends two independent requests, so either one can finish first:
 * one fills five counters and caches the result, the other logs in to the rehabilitation-ball
 * service and then fills the sixth counter. onClick builds a title and code and starts
 * RecordActivity, reusing the cached counts for the training sub-list.
 */
package com.selviro.ysframework.ui.main.fragment;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.app.MMkSdkManager;
import com.selviro.ysframework.app.TitleBarFragment;
import com.selviro.ysframework.http.api.LoadRecordCountApi;
import com.selviro.ysframework.http.api.LoadRecordListCountApi;
import com.selviro.ysframework.http.kfq.KfqHttpUtils;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.ui.main.activity.HomeActivity;
import com.selviro.ysframework.ui.record.activity.RecordActivity;

import java.util.ArrayList;

/**
 *    desc   : 记录
 */
public final class RecordFragment extends TitleBarFragment<HomeActivity> {

    /**
     * Count labels filled by the two requests in loadData.
     */
    TextView tv_xbkf_count;
    TextView tv_fbkf_count;
    TextView tv_pdjkf_count;
    TextView tv_pdjxl_count;
    TextView tv_pdjpg_count;
    TextView tv_kfqxl_count;
    
    /**
     * Factory with no arguments.
     */
    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_fragment;
    }

    @Override
    protected void initView() {
        tv_xbkf_count = findViewById(R.id.tv_xbkf_count); // 胸部康复
        tv_fbkf_count = findViewById(R.id.tv_fbkf_count); // 腹部康复
        tv_pdjkf_count = findViewById(R.id.tv_pdjkf_count); // 盆底肌康复
        tv_pdjxl_count = findViewById(R.id.tv_pdjxl_count); // 盆底肌训练
        tv_pdjpg_count = findViewById(R.id.tv_pdjpg_count); // 盆底肌评估
        tv_kfqxl_count = findViewById(R.id.tv_kfqxl_count); // 康复球训练
        
        // Each listed id has a branch in onClick.
        setOnClickListener(R.id.ll_xbkf, R.id.ll_fbkf, R.id.ll_pdjkf, R.id.ll_pdjxl, R.id.ll_pdjpg, R.id.ll_kfqxl);
    }

    /**
     * TitleBarFragment
     */
    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the parent fragment's status-bar setting.
        return !super.isStatusBarEnabled();
    }

    /**
     *    desc   : 每次页面显示时调用
     *            更新记录次数
     */
    @Override
    public void onResume() {
        super.onResume();
        // Counts are reloaded each time the tab is shown, not only once in initData.
        loadData();
    }

    @Override
    protected void initData() {
    }

    /**
     * Null until the first count request succeeds; onClick reads it for the four training
     * sub-counts.
     */
    LoadRecordCountApi.Bean mLoadRecordCountBean;

    /**
     *    desc   : 获取记录的次数
     */
    private void loadData() {
        // 请求参数
        LoadRecordCountApi requestApi = new LoadRecordCountApi();
        // 发送请求
        EasyHttp.post(this).api(requestApi).request(new HttpCallback<HttpData<LoadRecordCountApi.Bean>>(this) {

            @Override
            public void onSucceed(HttpData<LoadRecordCountApi.Bean> data) {
                // Assumes the response carries a non-null data object.
                tv_xbkf_count.setText(String.valueOf(data.getData().getChestcount()));
                tv_fbkf_count.setText(String.valueOf(data.getData().getAbdomencount()));
                tv_pdjkf_count.setText(String.valueOf(data.getData().getRecoverycount()));
                tv_pdjxl_count.setText(String.valueOf(data.getData().getTrainingcount()));
                tv_pdjpg_count.setText(String.valueOf(data.getData().getAssessmentcount()));

                // The same bean is stored here and in the MMkSdkManager instance, so other screens
                // can read the latest counts.
                mLoadRecordCountBean = data.getData();

                // 更新
                MMkSdkManager.getInstance().mRecordCountBean = mLoadRecordCountBean;
            }
        });

        // 登录康复球
        KfqHttpUtils.login(getAttachActivity(), token -> {
            // The drill-count request is sent only when the login callback returns a value above
            // 0; otherwise the ball counter keeps its previous text.
            if (token > 0) {
                // 请求练习数量
                KfqHttpUtils.readDrillCount((AppActivity) getAttachActivity(),
                        bean -> tv_kfqxl_count.setText(String.valueOf(bean.getTotalCount())));
            }
        });
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // If no branch matches, RecordActivity still starts, with an empty title, an empty code
        // and an empty list.
        String title = "";
        String deviceCode = "";
        ArrayList<LoadRecordListCountApi.Bean> beanArr = new ArrayList<>();

        if (view.getId() == R.id.ll_xbkf) { // 胸部康复
            title = StringUtils.getString(R.string.xbkf_record);
            deviceCode = "2001";
        } else if (view.getId() == R.id.ll_fbkf) { // 腹部康复
            title = StringUtils.getString(R.string.fbkf_record);
            deviceCode = "2101";
        } else if (view.getId() == R.id.ll_pdjkf) { // 盆底肌康复
            title = StringUtils.getString(R.string.pdjkf_record);
            deviceCode = "2201";
        } else if (view.getId() == R.id.ll_pdjxl) { // 盆底肌训练
            title = StringUtils.getString(R.string.pdjxl_record);
            // Only the training entry fills the sub-list, with four rows; before the first count
            // request succeeds every row count is 0.
            beanArr.add(new LoadRecordListCountApi.Bean(StringUtils.getString(R.string.pdjxl_ylswfkxl), Long.parseLong("374944849490608128"), mLoadRecordCountBean == null ? 0 : mLoadRecordCountBean.getStressbiofeedbackcount()));
            beanArr.add(new LoadRecordListCountApi.Bean(StringUtils.getString(R.string.pdjxl_jdswfkxl), Long.parseLong("374946750315626496"), mLoadRecordCountBean == null ? 0 : mLoadRecordCountBean.getEmgbiofeedbackcount()));
            beanArr.add(new LoadRecordListCountApi.Bean(StringUtils.getString(R.string.pdjxl_jdcfxl), Long.parseLong("3401"), mLoadRecordCountBean == null ? 0 : mLoadRecordCountBean.getMyoelectrictriggeringcount()));
            beanArr.add(new LoadRecordListCountApi.Bean(StringUtils.getString(R.string.pdjxl_pnxl), Long.parseLong("374947262222041088"), mLoadRecordCountBean == null ? 0 : mLoadRecordCountBean.getUrinationcount()));
            deviceCode = "11111";
        } else if (view.getId() == R.id.ll_pdjpg) { // 盆底肌评估
            title = StringUtils.getString(R.string.pdjpg_record);
            deviceCode = "33333";
        } else if (view.getId() == R.id.ll_kfqxl) { // 康复球训练
            title = StringUtils.getString(R.string.kfqxl_record);
            deviceCode = "22222";
        }

        // All entries except training pass an empty list.
        RecordActivity.start(getContext(), title, deviceCode, beanArr);
    }
}
