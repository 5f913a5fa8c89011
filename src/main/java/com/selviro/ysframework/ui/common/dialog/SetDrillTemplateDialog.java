/*
 * Shows the saved templates for a drill type and turns a tapped template into an
 * OnListener.onSelected call with its code, description and parameter list. The list is fetched
 * each time the dialog is shown, using the drillType set by setData, so setData must be called
 * before showing. A template's parameters come either from a single locally built ProjectParamBean
 * (modeId 52 with drillType "3204") or from a LoadProjectParamApi request. The add row opens
 * DrillTemplateActivity and closes the dialog.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.bean.ProjectParamBean;
import com.selviro.ysframework.http.api.LoadDrillProjectListApi;
import com.selviro.ysframework.http.api.LoadProjectParamApi;
import com.selviro.ysframework.http.model.HttpData;
import com.selviro.ysframework.other.MyUtils;
import com.selviro.ysframework.ui.common.adapter.HistoryTemplateAdapter;
import com.selviro.ysframework.ui.drill.activity.DrillTemplateActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class SetDrillTemplateDialog {
    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        private OnListener mListener;

        private final TextView tv_ui_title;
        private final TextView tv_add_template;
        private final RecyclerView recycler_view;
        HistoryTemplateAdapter mHistoryTemplateAdapter;
        private String drillType;
        private int modeId;
        private int mSeq = 0;

        public Builder(Context context) {
            super(context);

            setContentView(R.layout.set_drill_template_dialog);
            tv_ui_title = (TextView) findViewById(R.id.tv_ui_title);
            tv_add_template = (TextView) findViewById(R.id.tv_add_template);
            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

            mHistoryTemplateAdapter = new HistoryTemplateAdapter();
            mHistoryTemplateAdapter.setOnItemClickListener((a, v, position) -> {
                // tbaprojectCode is turned into a String for the listener but passed unchanged to
                // ProjectParamBean and LoadProjectParamApi.
                String projectCode = String.valueOf(mHistoryTemplateAdapter.getItem(position).tbaprojectCode);
                String templateName = mHistoryTemplateAdapter.getItem(position).tbaprojectDesc;
                mSeq = mHistoryTemplateAdapter.getItem(position).tbaprojectSeq;
                // drillType must be non-null here when modeId is 52, because equals is called on
                // it. This branch makes no request: the listener gets a one-item list built from
                // modeId and the code, and then the dialog closes. With no listener, it returns
                // and the dialog stays open.
                if (modeId == 52 && drillType.equals("3204")) {
                    ProjectParamBean projectParamBean = new ProjectParamBean(modeId, mHistoryTemplateAdapter.getItem(position).tbaprojectCode);
                    if (mListener == null) {
                        return;
                    }
                    ArrayList<ProjectParamBean> list = new ArrayList<>();
                    list.add(projectParamBean);
                    mListener.onSelected(getDialog(), projectCode, templateName, list);
                    dismiss();
                } else {
                    // In every other case, the dialog is tied to the request. A null result, null
                    // data or an empty list shows a toast and keeps the dialog open. Otherwise the
                    // dialog closes first and the listener receives only the first bean's
                    // parameter list.
                    EasyHttp.post(getDialog())
                            .api(new LoadProjectParamApi(mHistoryTemplateAdapter.getItem(position).tbaprojectCode))
                            .request(new HttpCallback<HttpData<List<LoadProjectParamApi.Bean>>>(null) {
                                @Override
                                public void onSucceed(HttpData<List<LoadProjectParamApi.Bean>> result) {
                                    if (result == null || result.getData() == null || result.getData().isEmpty()) {
                                        ToastUtils.show(R.string.error_null_param);
                                    } else {
                                        dismiss();
                                        if (mListener == null) {
                                            return;
                                        }
                                        mListener.onSelected(getDialog(), projectCode, templateName, result.getData().get(0).getProjectParamList());
                                    }
                                }
                            });
                }
            });
            recycler_view.setAdapter(mHistoryTemplateAdapter);

            setOnClickListener(R.id.tv_ui_confirm, R.id.tv_ui_cancel);
            // The dialog closes right after the activity starts, so the list is reloaded by the
            // show listener if the dialog is shown again.
            tv_add_template.setOnClickListener((v) -> {
                DrillTemplateActivity.start(getContext(), drillType, modeId);
                dismiss();
            });

            // Runs on every show, so the list is refreshed each time. The two empty strings are
            // passed as they are to LoadDrillProjectListApi.
            addOnShowListener((dialog) -> {

                EasyHttp.post(dialog)
                        .api(new LoadDrillProjectListApi(drillType, "", ""))
                        .request(new HttpCallback<HttpData<List<LoadDrillProjectListApi.Bean>>>(null) {
                            @Override
                            public void onSucceed(HttpData<List<LoadDrillProjectListApi.Bean>> result) {
                                // Null data becomes an empty list, and a failure also sets an
                                // empty list, so entries from an earlier show are replaced on
                                // either outcome.
                                mHistoryTemplateAdapter.setNewInstance(result.getData() == null ? new ArrayList<>() : result.getData());
                            }

                            @Override
                            public void onFail(Exception e) {
                                super.onFail(e);
                                mHistoryTemplateAdapter.setNewInstance(new ArrayList<>());
                            }

                            @Override
                            public void onEnd(Call call) {
                                super.onEnd(call);
                                // onEnd follows both success and failure, so the empty view is set
                                // either way.
                                mHistoryTemplateAdapter.setEmptyView(MyUtils.getEmptyView(getContext()));
                            }
                        });
            });

        }

        public Builder setData(String drillType, int modeId) {
            this.drillType = drillType;
            this.modeId = modeId;
            // Hiding is one-way: a later setData with another modeId does not make the row visible
            // again.
            if (modeId == 0 || modeId == 51 || modeId == 52) {
                //如果是模式训练，则不支传stgin添加训练
                tv_add_template.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Confirm and cancel behave the same: both dismiss and then call onCancel, which is
            // skipped only when no listener is set.
            if (id == R.id.tv_ui_confirm) {
                dismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            } else if (id == R.id.tv_ui_cancel) {
                dismiss();
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            }
        }
    }

    /**
     * onCancel has an empty default, while onSelected and onDelete must be implemented.
     */
    public interface OnListener {
        /**
         * 选中,默认关闭Dialog
         */
        void onSelected(BaseDialog dialog, String projectCode, String projectName, List<ProjectParamBean> projectParamList);

        /**
         * 删除模板
         */
        void onDelete(long tbaprojectSeq);

        /**
         * 点击取消
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
