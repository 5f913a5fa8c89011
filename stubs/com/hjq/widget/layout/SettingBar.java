// Stand-in for the AndroidProject template's widget library (com.hjq.widget, not published): a
// settings row with a text on the left and one on the right (attributes bar_leftText, bar_rightText).
package com.hjq.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selviro.ysframework.R;

public class SettingBar extends FrameLayout {
    private final TextView mLeft;
    private final TextView mRight;

    public SettingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLeft = new TextView(context);
        mRight = new TextView(context);
        mLeft.setTextSize(15);
        mRight.setTextSize(14);
        mLeft.setTextColor(0xFF333333);
        mRight.setTextColor(0xFF999999);
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        addView(mLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        addView(mRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        // Only the two texts are read from the layout here. Text sizes, colors and padding are
        // fixed above, whereas the template's SettingBar takes those from attributes too.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        mLeft.setText(array.getString(R.styleable.SettingBar_bar_leftText));
        mRight.setText(array.getString(R.styleable.SettingBar_bar_rightText));
        array.recycle();
    }

    public SettingBar setLeftTextColor(int color) {
        mLeft.setTextColor(color);
        return this;
    }

    public SettingBar setRightText(CharSequence text) {
        mRight.setText(text);
        return this;
    }

    public CharSequence getRightText() {
        return mRight.getText();
    }
}
