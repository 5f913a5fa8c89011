/*
 * Lets the user pick a treatment plan for a recovery project and returns it to the caller. start
 * opens the screen from a fragment with the drill type, project code and current plan code.
 * initData loads the plans for that type and project and highlights the one matching the current
 * plan code. On a tap, the choice is first saved on the server, and only then is the chosen bean
 * returned as extra "data" with RESULT_OK.
 */
package com.selviro.ysframework.ui.drill.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseActivity;
import com.hjq.http.EasyHttp;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.HttpCallback;
import com.selviro.ysframework.R;
import com.selviro.ysframework.app.AppActivity;
import com.selviro.ysframework.http.api.LoadRecoveryTreatmentListApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.LoginUtils;

import java.util.List;

/**
 *    desc   : 康复项目的治疗方案，选中的作为 extra "data" 返回
 */
public final class RecoveryTreatmentListActivity extends AppActivity {
    /**
     * Plan code passed in by the caller; it is used only to mark the current plan in the list.
     */
    private long mPlanCode;

    /** 选定项目的治疗方案 */
    private static final class SaveTreatmentOptionApi implements IRequestApi {
        private final String defineid = "3222";
        /**
         * docmentidx is read from the logged-in user each time a request object is built.
         */
        private final int docmentidx = LoginUtils.readUserInfo().getDocmentidx();
        private final long projectcode;
        private final long plancode;

        SaveTreatmentOptionApi(long projectcode, long plancode) {
            this.projectcode = projectcode;
            this.plancode = plancode;
        }

        @Override
        public String getApi() {
            return "mmk/tbaprojectplan/BALoadTbaprojectplanOption";
        }
    }

    /**
     * The result comes back through callback on the fragment's host activity, which must be a
     * BaseActivity for the cast to succeed.
     */
    public static void start(Fragment fragment, String drillType, long projectCode, long planCode, BaseActivity.OnActivityCallback callback) {
        Intent intent = new Intent(fragment.getContext(), RecoveryTreatmentListActivity.class)
                .putExtra("type", drillType).putExtra("code", projectCode).putExtra("plan", planCode);
        ((BaseActivity) fragment.requireActivity()).startActivityForResult(intent, callback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recovery_treatment_list_activity;
    }

    @Override
    protected void initView() {
        setTitle(R.string.recovery_treatment);
    }

    @Override
    protected void initData() {
        mPlanCode = getLong("plan");
        BaseQuickAdapter<LoadRecoveryTreatmentListApi.Bean, BaseViewHolder> adapter =
                new BaseQuickAdapter<LoadRecoveryTreatmentListApi.Bean, BaseViewHolder>(R.layout.recovery_treatment_item) {
                    @Override
                    protected void convert(BaseViewHolder holder, LoadRecoveryTreatmentListApi.Bean item) {
                        holder.setText(R.id.tv_treatment_name, item.getTbaprojectplanDesc());
                        holder.setText(R.id.tv_treatment_memo, item.getTbaprojectplanMemo());
                        // An item is highlighted when its plan code equals the caller's plan code.
                        holder.getView(R.id.tv_treatment_name).setSelected(item.getTbaprojectplanCode() == mPlanCode);
                    }
                };
        // The result is set only inside onSucceed. If the save request does not succeed, this code
        // sets no result and the screen stays open.
        adapter.setOnItemClickListener((a, view, position) -> EasyHttp.post(this)
                .api(new SaveTreatmentOptionApi(getLong("code"), adapter.getItem(position).getTbaprojectplanCode()))
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> result) {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("data", adapter.getItem(position)));
                        finish();
                    }
                }));
        RecyclerView list = findViewById(R.id.rv_treatment);
        list.setAdapter(adapter);
        // The type extra must be an integer string, since it is parsed with Integer.parseInt
        // before the request is built.
        EasyHttp.post(this).api(new LoadRecoveryTreatmentListApi(Integer.parseInt(getString("type")), getLong("code")))
                .request(new HttpCallback<HttpData<List<LoadRecoveryTreatmentListApi.Bean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<LoadRecoveryTreatmentListApi.Bean>> result) {
                        adapter.setList(result.getData());
                    }
                });
    }
}
