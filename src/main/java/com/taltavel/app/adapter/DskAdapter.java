/*
 * Binds each doctor proposal to one list row, showing its text after a 1-based number taken from
 * the row's adapter position.
 */
package com.taltavel.app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dasiku.yibeinuo.R;
import com.taltavel.model.RemoteRecord;

import java.util.List;

/**
 * 医生的建议，每条一行
 */
public class DskAdapter extends BaseQuickAdapter<RemoteRecord.Proposal, BaseViewHolder> {

    public DskAdapter(int layoutResId, List<RemoteRecord.Proposal> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, RemoteRecord.Proposal item) {
        // getAdapterPosition counts from 0, so the first row reads "1. " followed by the proposal
        // text.
        holder.setText(R.id.tv_proposal, (holder.getAdapterPosition() + 1) + ". " + item.context);
    }
}
