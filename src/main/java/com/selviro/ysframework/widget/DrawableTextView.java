/*
 * A TextView that places one compound drawable at an explicit size on one side, with positions 0
 * to 3 for left, top, right and bottom.
 */
package com.selviro.ysframework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 *    desc   : 文字旁带指定大小图片的 TextView；位置 0 左，1 上，2 右，3 下
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(int position, Drawable drawable, int width, int height) {
        // A fresh array means each call clears the other three sides; a position outside 0 to 3
        // throws ArrayIndexOutOfBoundsException.
        Drawable[] drawables = new Drawable[4];
        if (drawable != null) {
            // setCompoundDrawables uses the bounds as set, so the size must be applied here.
            drawable.setBounds(0, 0, width, height);
        }
        drawables[position] = drawable;
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
