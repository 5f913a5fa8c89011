/*
 * RecyclerView adapter that draws one row per SettingModel: a title, either a switch or an arrow,
 * and, when the group is open, a rebuilt column of option views. It never changes the models
 * itself. Row taps, option taps and switch flips are reported to three optional listeners with the
 * row's current adapter position, so any visible change needs the caller to update the models and
 * notify the adapter.
 */
package com.taltavel.fhr.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dasiku.yibeinuo.R;

import java.util.ArrayList;

/**
 * 设置列表：每组一行标题(开关、展开箭头或入口)，展开时列出单选项，选中的打 ✓
 */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.Holder> {
    /**
     * Receives the adapter position of a tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * parent is the row's adapter position; position is the option's index within that row's
     * subModels.
     */
    public interface OnItemChildClickListener {
        void onItemChildClick(int parent, int position);
    }

    /**
     * parent is the row's adapter position; isChecked is the switch's new state.
     */
    public interface OnItemSwitchChangeCallback {
        void onSwitchChange(int parent, boolean isChecked);
    }

    private final Context mContext;
    private final ArrayList<SettingModel> mList;
    private OnItemClickListener mItemClick;
    private OnItemChildClickListener mChildClick;
    private OnItemSwitchChangeCallback mSwitchChange;
    /** 下一次绑定是用户拨动开关之后：设置开关状态时不再回调 */
    private boolean mManulSwitch;

    public SettingAdapter(Context context, ArrayList<SettingModel> list) {
        mContext = context;
        mList = list;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClick = listener;
    }

    public void setItemChildClickListener(OnItemChildClickListener listener) {
        mChildClick = listener;
    }

    public void setOnItemSwitchChangeCallback(OnItemSwitchChangeCallback callback) {
        mSwitchChange = callback;
    }

    public void setManulSwitch() {
        mManulSwitch = true;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView arrow;
        final CompoundButton toggle;
        final LinearLayout options;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_setting_title);
            arrow = view.findViewById(R.id.tv_setting_arrow);
            toggle = view.findViewById(R.id.sw_setting);
            options = view.findViewById(R.id.ll_setting_options);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SettingModel model = mList.get(position);
        holder.title.setText(model.title);
        // Positions are read when the click happens rather than captured at bind time, so they
        // stay right after rows move.
        holder.itemView.setOnClickListener(v -> {
            if (mItemClick != null) {
                mItemClick.onItemClick(holder.getBindingAdapterPosition());
            }
        });
        holder.toggle.setVisibility(model.isSwitch ? View.VISIBLE : View.GONE);
        holder.arrow.setVisibility(model.isSwitch ? View.GONE : View.VISIBLE);
        // Entry rows show ›, open groups ▲ and closed groups ▼; switch rows hide the arrow.
        holder.arrow.setText(model.isItem ? "›" : model.hasOpen ? "▲" : "▼");
        // Removed before setChecked so that restoring a recycled row's state does not fire the
        // previous row's listener and report a flip the user never made.
        holder.toggle.setOnCheckedChangeListener(null);
        if (model.isSwitch) {
            holder.toggle.setChecked(model.hasOpen);
            mManulSwitch = false;
            holder.toggle.setOnCheckedChangeListener((button, checked) -> {
                if (mSwitchChange != null) {
                    mSwitchChange.onSwitchChange(holder.getBindingAdapterPosition(), checked);
                }
            });
        }
        // Option views are rebuilt on every bind, so a recycled holder never keeps another row's
        // options.
        holder.options.removeAllViews();
        // Closed groups, switches that are off, and entry rows show no options.
        if (!model.hasOpen || model.isItem) {
            return;
        }
        for (int i = 0; i < model.subModels.size(); i++) {
            SettingSubModel sub = model.subModels.get(i);
            TextView option = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_setting_option, holder.options, false);
            // A selected option gets a trailing check mark and the selected view state.
            option.setText(sub.title + (sub.hasSelected ? "  ✓" : ""));
            option.setSelected(sub.hasSelected);
            // Copied into an effectively final local so each click lambda keeps its own option
            // index.
            int index = i;
            option.setOnClickListener(v -> {
                if (mChildClick != null) {
                    mChildClick.onItemChildClick(holder.getBindingAdapterPosition(), index);
                }
            });
            holder.options.addView(option);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
