/*
 * Draws one game frame: a background fill, a horizontal line at one third of the canvas height,
 * and an oval whose colour depends on above and whose height on the screen follows the height
 * argument.
 */
package com.selviro.ysframework.ui.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 *    desc   : 鲨鱼游戏：海里的鲨鱼随力量上浮，超过门槛线时吃到鱼
 */
public class SharkSurfaceView extends GameSurfaceView {

    public SharkSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void draw(Canvas canvas, float height, boolean above) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        canvas.drawColor(0xFF1E88E5);
        mPaint.setColor(0xFFFFEB3B);
        canvas.drawLine(0, h / 3f, w, h / 3f, mPaint);
        mPaint.setColor(above ? 0xFFFF7043 : 0xFF607D8B);
        // The oval spans the middle third of the width and is 0.1h tall, rising 0.7h as height
        // goes from 0 to 1. For example, height 0 puts its top at 0.85h, and height 1 puts it at
        // 0.15h, above the line at h/3.
        canvas.drawOval(w / 3f, h * (0.85f - height * 0.7f), w * 2 / 3f, h * (0.95f - height * 0.7f), mPaint);
    }
}
