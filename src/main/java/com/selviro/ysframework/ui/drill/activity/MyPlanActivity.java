/*
 * Lists the logged-in user's plans, each showing its description and its done and total project
 * counts. A tap opens MyPlanDetailsActivity with that plan's bean. The list is fetched again on
 * every onResume, so progress made in the details screen shows on return.
 */
package com.selviro.ysframework.ui.drill.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.api.LoadMyPlanListApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.LoginUtils;
import com.selviro.ysframework.other.MyUtils;

import java.util.List;

/**
 *    desc   : 我的方案：医生给的康复方案，点开看阶段和项目
 */
public final class MyPlanActivity extends AppActivity {
    private BaseQuickAdapter<LoadMyPlanListApi.Bean, BaseViewHolder> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.my_plan_activity;
    }

    @Override
    protected void initView() {
        // The progress string takes the done project count first and the total project count
        // second.
        mAdapter = new BaseQuickAdapter<LoadMyPlanListApi.Bean, BaseViewHolder>(R.layout.my_plan_item) {
            @Override
            protected void convert(BaseViewHolder holder, LoadMyPlanListApi.Bean item) {
                holder.setText(R.id.tv_plan_name, item.getTbidocmentschemeDesc());
                holder.setText(R.id.tv_plan_progress, getString(R.string.plan_progress_d_d, item.getTbidocmentschemeDoneprojectqty(),
                        item.getTbidocmentschemeProjectqty()));
            }
        };
        mAdapter.setOnItemClickListener((adapter, view, position) -> MyPlanDetailsActivity.start(this, mAdapter.getItem(position)));
        // The empty view appears whenever the adapter has no items, including before the first
        // response arrives.
        mAdapter.setEmptyView(MyUtils.getEmptyView(this));
        RecyclerView list = findViewById(R.id.rv_my_plan);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is keyed by the logged-in user's phone. Because it runs in onResume rather
        // than initData, it repeats each time the screen comes back to the front.
        EasyHttp.post(this).api(new LoadMyPlanListApi(LoginUtils.readUserInfo().getPersonphone()))
                .request(new HttpCallback<HttpData<List<LoadMyPlanListApi.Bean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<LoadMyPlanListApi.Bean>> result) {
                        // setList replaces the whole list rather than appending, so repeated loads
                        // do not duplicate rows.
                        mAdapter.setList(result.getData());
                    }
                });
    }
}
