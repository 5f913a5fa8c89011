// Stand-in for the TitleBar library (com.hjq.bar, served only on JitPack): a bar with a back button
// on the left and the title in the middle (attributes title, leftIcon), reporting clicks.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selviro.ysframework.R;

public class TitleBar extends FrameLayout {
    private final TextView mLeftView;
    private final TextView mTitleView;
    private OnTitleBarListener mListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mLeftView = new TextView(context);
        // The back button here is a text character rather than a drawable icon, and there is no
        // right-hand view, unlike the library's bar.
        mLeftView.setText("‹");
        mLeftView.setTextSize(26);
        mLeftView.setGravity(Gravity.CENTER);
        mLeftView.setTextColor(0xFF333333);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(17);
        mTitleView.setTextColor(0xFF333333);
        addView(mLeftView, new LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT, Gravity.START));
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setMinimumHeight((int) (48 * density));
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTitleView.setText(array.getString(R.styleable.TitleBar_title));
        if (!array.getBoolean(R.styleable.TitleBar_leftIcon, true)) {
            mLeftView.setVisibility(GONE);
        }
        array.recycle();
        mLeftView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onLeftClick(v);
            }
        });
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public TitleBar setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }
}
