/*
 * Shows the sub-items of one record category and opens the record list for a tapped item. start
 * passes a title, a category code and an optional list of sub-item counts. initData picks the
 * source: a non-empty passed list is shown as is, the assessment code gets two fixed items, the
 * ball code lists its records through KfqHttpUtils, and any other code loads that category's
 * projects from the server. Items built here carry -1 as the count, which the row binder shows as
 * an empty count.
 */
package com.selviro.ysframework.ui.record.activity;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.api.LoadDrillProjectListApi;
import com.selviro.ysframework.http.api.LoadRecordListCountApi;
import com.selviro.ysframework.http.kfq.KfqHttpUtils;
import com.selviro.ysframework.http.kfq.api.KfqReadRecordApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 一类训练的记录：子项目(带次数)的列表，点开看记录；康复球记录直接列出
 */
public final class RecordActivity extends AppActivity {
    /** 评估的子项目：压力评估、肌电评估(77777：1分钟和3分钟) */
    private static final String ASSESSMENT = "33333";
    /**
     * Rows in this category are record timestamps, not projects, so the click handler ignores
     * them.
     */
    private static final String BALL = "22222";
    private BaseQuickAdapter<LoadRecordListCountApi.Bean, BaseViewHolder> mAdapter;

    /**
     * A null list is replaced by an empty one, so initData can call isEmpty on the extra without a
     * null check.
     */
    public static void start(Context context, String title, String deviceCode, ArrayList<LoadRecordListCountApi.Bean> subCounts) {
        context.startActivity(new Intent(context, RecordActivity.class).putExtra("title", title).putExtra("code", deviceCode)
                .putExtra("data", subCounts == null ? new ArrayList<LoadRecordListCountApi.Bean>() : subCounts));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.record_category_activity;
    }

    @Override
    protected void initView() {
        mAdapter = new BaseQuickAdapter<LoadRecordListCountApi.Bean, BaseViewHolder>(R.layout.record_category_item) {
            @Override
            protected void convert(BaseViewHolder holder, LoadRecordListCountApi.Bean item) {
                holder.setText(R.id.tv_record_category_name, item.name);
                // A negative count leaves the count text empty; the -1 given to every locally
                // built item hits this case.
                holder.setText(R.id.tv_record_category_count, item.twlprojectFNCount < 0 ? "" : getString(R.string.count_d, item.twlprojectFNCount));
            }
        };
        mAdapter.setEmptyView(MyUtils.getEmptyView(this));
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            LoadRecordListCountApi.Bean item = mAdapter.getItem(position);
            // The launch code is read again on each click; rows from the ball branch carry project
            // code 0 and are never opened.
            if (!BALL.equals(getString("code"))) {
                String code = String.valueOf(item.projectCode);
                // The project code is passed as both the type and the project code argument.
                RecordListActivity.start(this, item.name, code, code);
            }
        });
        RecyclerView list = findViewById(R.id.rv_record_category);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        setTitle(getString("title"));
        String code = getString("code");
        ArrayList<LoadRecordListCountApi.Bean> subCounts = getSerializable("data");
        // A supplied list takes priority over every code-specific branch, so no request is made in
        // that case.
        if (!subCounts.isEmpty()) {
            mAdapter.setList(subCounts);
        } else if (ASSESSMENT.equals(code)) {
            List<LoadRecordListCountApi.Bean> items = new ArrayList<>();
            // The two fixed items use project codes 1001 and 77777, which the click handler passes
            // on to RecordListActivity.
            items.add(new LoadRecordListCountApi.Bean(getString(R.string.pdjpg_ylpg), 1001, -1));
            items.add(new LoadRecordListCountApi.Bean(getString(R.string.pdjpg_jdpg), 77777, -1));
            mAdapter.setList(items);
        } else if (BALL.equals(code)) {
            // Reads records from time 0 up to now in seconds; the remaining filter arguments are
            // empty or zero.
            KfqHttpUtils.readDrillRecord(this, 0, System.currentTimeMillis() / 1000, "", "", 0, new HttpCallback<KfqReadRecordApi.Bean>(this) {
                @Override
                public void onSucceed(KfqReadRecordApi.Bean result) {
                    List<LoadRecordListCountApi.Bean> items = new ArrayList<>();
                    for (KfqReadRecordApi.Bean.Data data : result.getData()) {
                        // The end time is multiplied by 1000 before formatting, so it is treated
                        // as seconds; an unfinished record gets the uncompleted label after a
                        // space.
                        items.add(new LoadRecordListCountApi.Bean(com.blankj.utilcode.util.TimeUtils.millis2String(data.getEndtime() * 1000)
                                + (data.isComplete() ? "" : " " + getString(R.string.uncompleted)), 0, -1));
                    }
                    mAdapter.setList(items);
                }
            });
        } else {
            EasyHttp.post(this).api(new LoadDrillProjectListApi(code, "", "")).request(new HttpCallback<HttpData<List<LoadDrillProjectListApi.Bean>>>(this) {
                @Override
                public void onSucceed(HttpData<List<LoadDrillProjectListApi.Bean>> result) {
                    List<LoadRecordListCountApi.Bean> items = new ArrayList<>();
                    for (LoadDrillProjectListApi.Bean project : result.getData()) {
                        // Each project becomes a row named by its description, carrying its code
                        // and no count.
                        items.add(new LoadRecordListCountApi.Bean(project.tbaprojectDesc, project.tbaprojectCode, -1));
                    }
                    mAdapter.setList(items);
                }
            });
        }
    }
}
