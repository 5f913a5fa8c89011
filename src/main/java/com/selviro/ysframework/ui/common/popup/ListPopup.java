/*
 * Builds a drop-down PopupWindow from a list of arbitrary objects and reports which one was
 * tapped. The builder only stores size, items and listener. showAsDropDown creates a new scrolling
 * column of text rows on each call, shows it under the anchor and returns the window. Each row
 * dismisses the popup before calling the listener with its position and item.
 */
package com.selviro.ysframework.ui.common.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *    desc   : 下拉列表
 */
public final class ListPopup {

    public interface OnListener<T> {
        void onSelected(PopupWindow popupWindow, int position, T item);
    }

    public static final class Builder {
        private final Context mContext;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Holds any object; rows display String.valueOf of each, so a null item shows as "null".
         */
        private final List<Object> mList = new ArrayList<>();
        private OnListener<Object> mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder setList(String... items) {
            return setList(Arrays.asList(items));
        }

        public Builder setList(List<?> items) {
            mList.clear();
            mList.addAll(items);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder setListener(OnListener<?> listener) {
            // The unchecked cast lets a listener of any element type be kept; the item it receives
            // is the object that was given to setList.
            mListener = (OnListener<Object>) listener;
            return this;
        }

        public PopupWindow showAsDropDown(View anchor) {
            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            ScrollView scroll = new ScrollView(mContext);
            scroll.addView(list);
            scroll.setBackgroundColor(0xFFFFFFFF);
            // Focusable popup sized by mWidth and mHeight, both WRAP_CONTENT unless set.
            PopupWindow popup = new PopupWindow(scroll, mWidth, mHeight, true);
            popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
            for (int i = 0; i < mList.size(); i++) {
                int position = i;
                TextView item = new TextView(mContext);
                item.setText(String.valueOf(mList.get(i)));
                // Padding values are in pixels, not dp.
                item.setPadding(30, 24, 30, 24);
                item.setTextColor(0xFF333333);
                // The item is fetched from mList when tapped, so a later setList changes what an
                // already open popup reports.
                item.setOnClickListener(v -> {
                    popup.dismiss();
                    if (mListener != null) {
                        mListener.onSelected(popup, position, mList.get(position));
                    }
                });
                list.addView(item);
            }
            popup.showAsDropDown(anchor);
            return popup;
        }
    }
}
