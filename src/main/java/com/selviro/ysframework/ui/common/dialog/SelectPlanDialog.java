/*
 * Lists the given plans in a RecyclerView with single selection, kept in the beans' isSelected
 * flags. On confirm, it hands the chosen bean and this builder to OnOkClickListener. Confirm does
 * not dismiss, so the listener decides when to close; cancel dismisses.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.selviro.ysframework.R;
import com.selviro.ysframework.aop.SingleClick;
import com.selviro.ysframework.http.api.LoadMyPlanListApi;
import com.selviro.ysframework.ui.common.adapter.SelectPlanAdapter;

import java.util.List;

public class SelectPlanDialog {
    public static final class Builder
            extends CommonDialog.Builder<MessageDialog.Builder> {

        private SelectPlanAdapter mAdapter = null;
        private RecyclerView planList = null;
        private LoadMyPlanListApi.Bean mSelectedBean = null;
        private OnOkClickListener mListener = null;


        public Builder(Context context, List<LoadMyPlanListApi.Bean> dataList) {
            super(context);
            setTitle("\u9009\u62e9\u65b9\u6848");
            setCancel("\u6682\u4e0d\u9009\u62e9");
            setCustomView(R.layout.select_plan_dialog);

            planList = (RecyclerView) findViewById(R.id.planList);
            planList.setAdapter(mAdapter = new SelectPlanAdapter());

            mAdapter.setList(dataList);
            // Clears every flag in dataList and then sets the tapped one, so at most one bean is
            // marked. position is used as an index into dataList, so the adapter must show the
            // list in that order. The flags are changed on the caller's own bean objects.
            mAdapter.setOnItemClickListener((adapter, view, position) -> {
                for (LoadMyPlanListApi.Bean s : dataList) {
                    s.isSelected = false;
                }
                dataList.get(position).isSelected = true;
                mSelectedBean = dataList.get(position);
                mAdapter.notifyDataSetChanged();
            });

        }

        @SingleClick
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.tv_ui_cancel) {
                autoDismiss();
            } else if (v.getId() == R.id.tv_ui_confirm) {
                // Without a selection, confirm only shows a toast and the dialog stays open.
                if (mSelectedBean == null) {
                    ToastUtils.showShort("\u8bf7\u9009\u62e9\u4e00\u4e2a\u65b9\u6848");
                    return;
                }
                if (mListener != null) {
                    mListener.onOkClick(mSelectedBean, this);
                }
            }
        }


        public Builder setOnOkClickListener(OnOkClickListener listener) {
            mListener = listener;
            return this;
        }
    }

    public interface OnOkClickListener {
        void onOkClick(LoadMyPlanListApi.Bean bean, Builder dialog);

    }

}
