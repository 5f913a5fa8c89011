/*
 * Binds each plan bean's description to tv_plan_name and copies its isSelected flag onto the
 * view's selected state, so a selector in the layout can show the highlight.
 */
package com.selviro.ysframework.ui.common.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selviro.ysframework.R;
import com.selviro.ysframework.http.api.LoadMyPlanListApi;

/**
 *    desc   : 方案选择列表，选中的高亮
 */
public final class SelectPlanAdapter extends BaseQuickAdapter<LoadMyPlanListApi.Bean, BaseViewHolder> {

    public SelectPlanAdapter() {
        super(R.layout.select_plan_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, LoadMyPlanListApi.Bean item) {
        holder.setText(R.id.tv_plan_name, item.getTbidocmentschemeDesc());
        // Binding only reads the flag. To move the highlight, callers change isSelected and
        // refresh the adapter.
        holder.getView(R.id.tv_plan_name).setSelected(item.isSelected);
    }
}
