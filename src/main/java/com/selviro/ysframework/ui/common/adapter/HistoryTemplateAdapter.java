/*
 * Adapter that shows each training project bean's description in the tv_template_name view of
 * history_template_item. Data and item clicks are set by the caller through BaseQuickAdapter.
 */
package com.selviro.ysframework.ui.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.ysframework.R;
import com.selviro.ysframework.http.api.LoadDrillProjectListApi;

/**
 *    desc   : 训练模板列表
 */
public final class HistoryTemplateAdapter extends BaseQuickAdapter<LoadDrillProjectListApi.Bean, BaseViewHolder> {

    public HistoryTemplateAdapter() {
        // Binds the row layout for every item.
        super(R.layout.history_template_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, LoadDrillProjectListApi.Bean item) {
        holder.setText(R.id.tv_template_name, item.tbaprojectDesc);
    }
}
