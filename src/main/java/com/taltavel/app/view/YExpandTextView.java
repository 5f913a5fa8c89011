/*
 * Text view that cuts long text to mMaxLines with a colored expand suffix, and shows the full text
 * with a collapse suffix after a tap. Line counts come from a StaticLayout measured at the width
 * given to initWidth, so initWidth should be set before setOriginalText. Each tap flips mExpanded,
 * and update rebuilds the text from mOriginalText.
 */
package com.taltavel.app.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 超过最大行数时收起，末尾显示"展开"，点开后末尾显示"收起"
 */
public class YExpandTextView extends AppCompatTextView {
    private static final String OPEN = "展开";
    private static final String CLOSE = "收起";
    private CharSequence mOriginalText = "";
    private int mWidth;
    private int mMaxLines = 2;
    private boolean mExpanded;
    private boolean mCloseInNewLine;
    private int mOpenColor = Color.parseColor("#FB4175");
    private int mCloseColor = Color.parseColor("#FB4175");

    public YExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            mExpanded = !mExpanded;
            update();
        });
    }

    /** 文字可用的宽度，px */
    public void initWidth(int width) {
        mWidth = width;
    }

    @Override
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        // The view itself is never limited; the stored count drives update instead, so the suffix
        // is never cut off by the view.
        super.setMaxLines(Integer.MAX_VALUE);
    }

    public void setHasAnimation(boolean hasAnimation) {
    }

    public void setCloseInNewLine(boolean closeInNewLine) {
        mCloseInNewLine = closeInNewLine;
    }

    public void setOpenSuffixColor(int color) {
        mOpenColor = color;
    }

    public void setCloseSuffixColor(int color) {
        mCloseColor = color;
    }

    public void setOriginalText(CharSequence text) {
        mOriginalText = text == null ? "" : text;
        mExpanded = false;
        update();
    }

    private Layout layoutOf(CharSequence text) {
        // The width is kept at 1 px or more, so a layout can still be built before initWidth is
        // called.
        int width = Math.max(1, mWidth - getPaddingLeft() - getPaddingRight());
        return StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width).build();
    }

    private void update() {
        Layout full = layoutOf(mOriginalText);
        // Text that fits gets no suffix, and taps then leave it unchanged.
        if (full.getLineCount() <= mMaxLines) {
            setText(mOriginalText);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (mExpanded) {
            // mCloseInNewLine puts the suffix on its own line; otherwise it follows after one
            // space.
            text.append(mOriginalText).append(mCloseInNewLine ? "\n" : " ");
            suffix(text, CLOSE, mCloseColor);
        } else {
            // 收起时保留能放下"...展开"的文字
            int end = full.getLineEnd(mMaxLines - 1);
            do {
                text.clear();
                text.append(mOriginalText.subSequence(0, end)).append("...");
                suffix(text, OPEN, mOpenColor);
                end--;
            } while (end > 0 && layoutOf(text).getLineCount() > mMaxLines);
        }
        setText(text);
    }

    private static void suffix(SpannableStringBuilder text, String suffix, int color) {
        int start = text.length();
        text.append(suffix);
        // Only the suffix is colored; EXCLUSIVE_EXCLUSIVE keeps text appended later outside the
        // span.
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
