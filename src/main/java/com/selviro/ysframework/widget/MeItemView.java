/*
 * A row view that inflates its own layout into itself, takes its name from the android:text XML
 * attribute, and lets the page toggle an unread dot.
 */
package com.selviro.ysframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selviro.ysframework.R;

/**
 *    desc   : "我的"页的一行：名称和未读红点
 */
public class MeItemView extends LinearLayout {

    public MeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_me_item, this, true);
        // The typed array is recycled right after the text is read, so it must not be used after
        // that.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MeItemView);
        ((TextView) findViewById(R.id.tv_me_item_name)).setText(array.getString(R.styleable.MeItemView_android_text));
        array.recycle();
    }

    public void setShowPoint(boolean show) {
        // GONE takes the dot out of the layout instead of leaving empty space.
        findViewById(R.id.v_me_item_point).setVisibility(show ? VISIBLE : GONE);
    }
}
