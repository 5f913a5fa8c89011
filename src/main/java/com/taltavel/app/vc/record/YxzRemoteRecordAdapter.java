/*
 * Binds remote monitoring records into list rows and registers which row controls report taps. The
 * constructor registers click ids for the top background, AI, remark and doctor buttons and the
 * toco view, and a long-click id for the toco view; the adapter's owner attaches the listeners.
 * For each row, convert stores the holder, initView looks up the row's views through it, and the
 * texts are then filled from the RemoteRecord.
 */
package com.taltavel.app.vc.record;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dasiku.yibeinuo.R;
import com.taltavel.checkutils.DateTimeUtil;
import com.taltavel.model.RemoteRecord;

import java.util.ArrayList;

public class YxzRemoteRecordAdapter extends BaseQuickAdapter<RemoteRecord, BaseViewHolder> {

    TextView timeTV;
    TextView infoTv;
    TextView tocoTV;
    TextView megreTV;
    TextView aiTV;
    TextView remarkTV;
    TextView doctorTV;
    TextView hFmTv;
    TextView baogaoTV;
    View btnView;
    /**
     * Holds the holder being bound; initView reads it, so it must be assigned first.
     */
    BaseViewHolder holderView;

    public YxzRemoteRecordAdapter(int layoutResId, ArrayList<RemoteRecord> remoteRecords) {
        super(layoutResId, remoteRecords);
        addChildClickViewIds(R.id.lv_top_btn_bg);
        addChildClickViewIds(R.id.rv_ai_btn);
        addChildClickViewIds(R.id.rl_remark_btn);
        addChildClickViewIds( R.id.rl_doctor_btn);
        addChildClickViewIds(R.id.lv_toco_view);
        addChildLongClickViewIds(R.id.lv_toco_view);
    }


    @Override
    protected void convert(BaseViewHolder helper, RemoteRecord item) {

        holderView = helper;
        initView();

        // beginDate is turned into a string, then formatted by DateTimeUtil as "yyyy-MM-dd
        // HH:mm:ss".
        timeTV.setText(DateTimeUtil.getFormatCurrentTime(String.valueOf(item.beginDate),"yyyy-MM-dd HH:mm:ss"));

        // hasAiScore 1 shows the score with "分", or grey "数据异常" when the score is 0. Value 2
        // offers to submit AI scoring, 3 says scoring cannot be requested, and any other value
        // shows grey "数据异常".
        if (item.hasAiScore == 1){
            if (item.score == 0){
                aiTV.setTextColor(Color.parseColor("#777777"));
                aiTV.setText("数据异常");
            }else {
                aiTV.setTextColor(Color.parseColor("#333333"));
                aiTV.setText(item.score + "分");
            }
        }else if (item.hasAiScore ==2) {
            aiTV.setText("提交AI评分");
            aiTV.setTextColor(Color.parseColor("#333333"));
        }else if (item.hasAiScore ==3) {
            aiTV.setText("不能发起AI评分");
            aiTV.setTextColor(Color.parseColor("#777777"));
        }else if (item.hasAiScore !=1) {
            aiTV.setText("数据异常");
            aiTV.setTextColor(Color.parseColor("#777777"));
        }else {
            aiTV.setText("提交AI评分");
            aiTV.setTextColor(Color.parseColor("#333333"));
        }
        // hasAsk 1 shows "医生判读中" while replyDate is null and "查看医生判读" once a reply exists. Value 3
        // shows "数据异常", and every other value offers "提交医生判读".
        if (item.hasAsk == 1) {
            if (item.replyDate == null) {
                doctorTV.setText("医生判读中");
            } else {
                doctorTV.setText("查看医生判读");
            }
        }else if (item.hasAsk == 3){
            doctorTV.setText("数据异常");
        }else {
            doctorTV.setText("提交医生判读");
        }
        // Counts pass through String.valueOf so that a number is never taken for a string resource
        // id by setText.
        tocoTV.setText(String.valueOf(item.fmCount));
        megreTV.setText(String.valueOf(item.mergeFm));
        hFmTv.setText("手动胎动次数:" + item.hFmCount);
        // A null remark shows the "添加备注" prompt instead.
        if (item.remarks == null) {
            remarkTV.setText("添加备注");
        } else {
            remarkTV.setText(String.valueOf(item.remarks));
        }
    }

    /**
     * The fields refer only to the row currently being bound and are overwritten for the next row.
     */
    private void initView() {
        btnView = holderView.getView(R.id.lv_top_btn_bg);
        timeTV = holderView.getView(R.id.tv_date);
        infoTv = holderView.getView(R.id.tv_matherInfo);
        tocoTV = holderView.getView(R.id.tv_toco_count);
        megreTV = holderView.getView(R.id.tv_fm_merge);
        aiTV = holderView.getView(R.id.tv_ai_view);
        remarkTV = holderView.getView(R.id.tv_remark);
        doctorTV = holderView.getView(R.id.tv_doctor);
        hFmTv = holderView.getView(R.id.tv_manua_toco);
    }
}
