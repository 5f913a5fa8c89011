/*
 * Shows a dialog with a vertical list of checkable text rows and reports which rows were chosen.
 * setList copies the strings and rebuilds the rows through refresh. Each tap goes to toggle, which
 * edits a position-to-text map under the mMaxSelect limit and then rebuilds again, so the check
 * marks mirror the map. setSelect only accepts positions inside the current list, so it has to be
 * called after setList. Confirm needs at least one choice and hands the listener a copy of the
 * map; any other button cancels.
 */
package com.selviro.ysframework.ui.common.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.hjq.base.BaseDialog;
import com.hjq.toast.ToastUtils;
import com.selviro.ysframework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 *    desc   : 单选或多选列表
 */
public final class SelectDialog {

    public static final class Builder extends CommonDialog.Builder<Builder> {
        private final LinearLayout mListView;
        private final List<String> mItems = new ArrayList<>();
        /**
         * Keyed by row position, with the row text as value; as a HashMap it does not keep the
         * order in which rows were chosen.
         */
        private final HashMap<Integer, String> mSelected = new HashMap<>();
        /**
         * Unlimited by default; a value of 1 switches toggle into replace mode.
         */
        private int mMaxSelect = Integer.MAX_VALUE;
        private OnListener<Object> mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.select_dialog);
            mListView = findViewById(R.id.ll_select_list);
        }

        public Builder setList(String... items) {
            return setList(Arrays.asList(items));
        }

        public Builder setList(List<String> items) {
            mItems.clear();
            mItems.addAll(items);
            refresh();
            return this;
        }

        public Builder setMaxSelect(int count) {
            mMaxSelect = count;
            return this;
        }

        public Builder setSingleSelect() {
            return setMaxSelect(1);
        }

        public Builder setSelect(int... positions) {
            for (int position : positions) {
                if (position >= 0 && position < mItems.size()) {
                    mSelected.put(position, mItems.get(position));
                }
            }
            refresh();
            return this;
        }

        /**
         * Stored as OnListener<Object> so a listener with any type argument is accepted; the map
         * it receives holds the row strings.
         */
        @SuppressWarnings("unchecked")
        public Builder setListener(OnListener<?> listener) {
            mListener = (OnListener<Object>) listener;
            return this;
        }

        /**
         * Discards every row view and inflates one per item, so it must run after each change to
         * the list or the selection. The loop copy of i is needed because the click lambda can
         * only capture an effectively final value.
         */
        private void refresh() {
            mListView.removeAllViews();
            for (int i = 0; i < mItems.size(); i++) {
                int position = i;
                CheckedTextView item = (CheckedTextView) View.inflate(getContext(), R.layout.select_item, null);
                item.setText(mItems.get(i));
                item.setChecked(mSelected.containsKey(i));
                item.setOnClickListener(v -> toggle(position));
                mListView.addView(item);
            }
        }

        /**
         * Tapping a chosen row unchecks it. With a limit of 1 the new row replaces the old one;
         * otherwise a row is added only while the map is below the limit. Example: limit 2 with
         * rows 0 and 3 chosen, tapping 5 shows the max hint followed by 2 and changes nothing,
         * while tapping 3 unchecks it.
         */
        private void toggle(int position) {
            if (mSelected.containsKey(position)) {
                mSelected.remove(position);
            } else if (mMaxSelect == 1) {
                mSelected.clear();
                mSelected.put(position, mItems.get(position));
            } else if (mSelected.size() < mMaxSelect) {
                mSelected.put(position, mItems.get(position));
            } else {
                ToastUtils.show(getString(R.string.select_max_hint) + mMaxSelect);
            }
            refresh();
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_ui_confirm) {
                // With nothing chosen the hint is shown and the dialog stays open.
                if (mSelected.isEmpty()) {
                    ToastUtils.show(R.string.select_min_hint);
                    return;
                }
                autoDismiss();
                if (mListener != null) {
                    // A copy, so the listener can change its map without touching the builder's
                    // selection.
                    HashMap<Integer, Object> selected = new HashMap<>(mSelected);
                    mListener.onSelected(getDialog(), selected);
                }
            } else {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    /** 选中的位置(从 0 开始)和值 */
    public interface OnListener<T> {
        void onSelected(BaseDialog dialog, HashMap<Integer, T> data);

        default void onCancel(BaseDialog dialog) {
        }
    }
}
