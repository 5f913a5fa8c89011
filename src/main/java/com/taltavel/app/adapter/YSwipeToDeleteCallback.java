/*
 * Swipe handler for a RecyclerView that allows only leftward swipes and paints a red strip with
 * the delete label under the row as it slides away. The class is abstract, so a subclass supplies
 * onSwiped to do the removal.
 */
package com.taltavel.app.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 左滑删除，滑动时露出红色的"删除"
 */
public abstract class YSwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private final Paint mBackground = new Paint();
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);

    public YSwipeToDeleteCallback(Context context) {
        // A drag mask of 0 turns dragging off, and only LEFT is given as a swipe direction.
        super(0, ItemTouchHelper.LEFT);
        mBackground.setColor(Color.parseColor("#F14054"));
        mText.setColor(Color.WHITE);
        // Multiplying by scaledDensity makes the label 14sp, so it follows the user's font size
        // setting.
        mText.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Returning false refuses any reorder; dragging is already switched off in the
        // constructor.
        return false;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View item = viewHolder.itemView;
        // dX is negative while sliding left, and its size is the width uncovered, e.g. dX = -120
        // paints the rightmost 120 px of the row.
        if (dX < 0) {
            c.drawRect(item.getRight() + dX, item.getTop(), item.getRight(), item.getBottom(), mBackground);
            // The label ends 40 px left of the row's right edge, and the row's vertical middle is
            // used as the text baseline.
            c.drawText("删除", item.getRight() - mText.measureText("删除") - 40, (item.getTop() + item.getBottom()) / 2f, mText);
        }
        // The red strip is drawn first, so it sits under the row that super then moves by dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
