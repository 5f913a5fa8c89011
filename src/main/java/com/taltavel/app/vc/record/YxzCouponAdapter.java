/*
 * Binds coupon models into list rows: a selection icon, the amount, the minimum-spend text and the
 * validity period. BaseQuickAdapter calls convert for each row it binds. The public view fields
 * are reassigned on every call, so afterwards they point at the views of the most recently bound
 * row.
 */
package com.taltavel.app.vc.record;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dasiku.yibeinuo.R;
import com.taltavel.app.model.YxzCouponModel;
import com.taltavel.checkutils.DateTimeUtil;

import java.util.List;

public class YxzCouponAdapter extends BaseQuickAdapter<YxzCouponModel, BaseViewHolder> {

    public ImageView checkImage;
    public TextView moneyTv;
    public TextView totalTV;
    public TextView timeTV;

    public YxzCouponAdapter(int layoutResId) {
        super(layoutResId);
    }

    public YxzCouponAdapter(int layoutResId, @Nullable List<YxzCouponModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, YxzCouponModel item) {

        moneyTv = helper.getView(R.id.tv_money_coupon);
        totalTV = helper.getView(R.id.tv_total_coupon);
        timeTV = helper.getView(R.id.tv_time_coupon);
        checkImage = helper.getView(R.id.iv_check_coupon);
        // Both branches set a background because recycled rows would otherwise keep the previous
        // row's icon.
        if (item.isSelect) {
            checkImage.setBackgroundResource(R.drawable.icon_check_c_y);
        }else {
            checkImage.setBackgroundResource(R.drawable.icon_check_n_y);
        }

        moneyTv.setText(String.valueOf(item.amount));
        // Reads "usable on spending at least minPoint yuan"; for example, minPoint 100 gives
        // "满100元可用".
        totalTV.setText("满" + String.valueOf(item.minPoint) + "元可用");
        String resultTime = "";
        String timeBegin = DateTimeUtil.getSpecificTime(item.beginTime, "yyyy.MM.dd");
        String timeEnd = "";
        // A positive endTime gives "yyyy.MM.dd至yyyy.MM.dd"; zero or a negative value shows only
        // the begin date.
        if (item.endTime > 0){
            timeEnd = DateTimeUtil.getSpecificTime(item.endTime, "yyyy.MM.dd");
            resultTime = timeBegin + "至" + timeEnd;
        }else {
            resultTime = timeBegin;
        }
        timeTV.setText(resultTime);
    }
}
