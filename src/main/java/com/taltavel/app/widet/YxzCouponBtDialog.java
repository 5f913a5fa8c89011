/*
 * Bottom-anchored, full-width coupon picker. The constructor inflates the layout and wires the
 * confirm button. setAdapter then fills the list, keeps at most one coupon selected, and forwards
 * each tap and the confirm to the delegate. setAdapter must be called after construction, because
 * it looks the list up in the layout inflated there.
 */
package com.taltavel.app.widet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dasiku.yibeinuo.R;
import com.taltavel.app.model.YxzCouponModel;
import com.taltavel.app.vc.record.YxzCouponAdapter;

import java.util.ArrayList;

/**
 * 底部的优惠券列表，单选
 */
public class YxzCouponBtDialog extends Dialog {
    /**
     * Receives every row tap and the confirm press, and is called without a null check, so it must
     * be non-null.
     */
    private final YxzCouponBtDelegate mDelegate;

    public interface YxzCouponBtDelegate {
        void onSelectClick(int index);

        void onSureClick();
    }

    public YxzCouponBtDialog(Context context, YxzCouponBtDelegate delegate) {
        super(context, R.style.public_BaseDialogStyle);
        mDelegate = delegate;
        setContentView(R.layout.dialog_coupon_bottom);
        findViewById(R.id.tv_coupon_sure).setOnClickListener(v -> {
            // The dialog is dismissed before the delegate runs, so the delegate sees it already
            // closing.
            dismiss();
            mDelegate.onSureClick();
        });
        // Pins the window to the bottom edge at full screen width, with its height fitting the
        // content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public YxzCouponBtDialog setAdapter(ArrayList<YxzCouponModel> items) {
        RecyclerView list = findViewById(R.id.rv_coupon);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        YxzCouponAdapter adapter = new YxzCouponAdapter(R.layout.item_coupon, items);
        adapter.setOnItemClickListener((a, view, position) -> {
            for (int i = 0; i < items.size(); i++) {
                // Radio behaviour with a toggle: only the tapped row can end up selected, and
                // tapping a row that is already selected clears it. With rows 0 to 2 and row 1
                // selected, tapping 1 leaves none selected, and tapping 2 leaves only row 2
                // selected.
                items.get(i).isSelect = i == position && !items.get(i).isSelect;
            }
            adapter.notifyDataSetChanged();
            // The position is reported even when the tap deselected the row, so the delegate has
            // to read isSelect to tell which case happened.
            mDelegate.onSelectClick(position);
        });
        list.setAdapter(adapter);
        return this;
    }
}
