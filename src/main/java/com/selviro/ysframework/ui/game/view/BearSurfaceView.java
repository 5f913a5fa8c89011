/*
 * Bear game frame: fills the background, draws a fixed circle near the top and a rectangle raised
 * by the force height, colored by whether the threshold is reached.
 */
package com.selviro.ysframework.ui.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 *    desc   : 水果游戏：小熊随力量跳起，超过门槛线时摘到水果
 */
public class BearSurfaceView extends GameSurfaceView {

    public BearSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void draw(Canvas canvas, float height, boolean above) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        canvas.drawColor(0xFF8BC34A);
        mPaint.setColor(0xFFE53935);
        canvas.drawCircle(w / 2f, h / 4f, h / 16f, mPaint);
        mPaint.setColor(above ? 0xFF795548 : 0xFFA1887F);
        // Height 1 lifts the rectangle from 0.8h–0.95h to 0.3h–0.45h of the canvas.
        canvas.drawRect(w * 0.4f, h * (0.8f - height * 0.5f), w * 0.6f, h * (0.95f - height * 0.5f), mPaint);
    }
}
