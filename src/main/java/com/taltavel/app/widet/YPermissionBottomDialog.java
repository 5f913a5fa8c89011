/*
 * Bottom-sheet dialog that explains permissions, with four image slots for status pictures, an
 * action button and an optional close button. setCloseImage and setContent return the dialog, so
 * they can be chained before show.
 */
package com.taltavel.app.widet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dasiku.yibeinuo.R;

/**
 * 底部的权限说明：定位、存储、相机各一张状态图，一个操作按钮
 */
public class YPermissionBottomDialog extends Dialog {

    public YPermissionBottomDialog(Context context, View.OnClickListener onAction) {
        super(context, R.style.public_BaseDialogStyle);
        setContentView(R.layout.dialog_permission_bottom);
        // The dialog closes before the caller's action runs.
        findViewById(R.id.tv_permission_action).setOnClickListener(v -> {
            dismiss();
            onAction.onClick(v);
        });
        findViewById(R.id.iv_permission_close).setOnClickListener(v -> dismiss());
        // The window is pinned to the bottom and stretched to full width, with its height fitting
        // the content.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** 1 显示关闭按钮，0 不显示 */
    public YPermissionBottomDialog setCloseImage(int show) {
        // Any value other than 1 hides the close button.
        findViewById(R.id.iv_permission_close).setVisibility(show == 1 ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The bitmaps fill the two location slots, the storage slot and the camera slot, in argument
     * order.
     */
    public YPermissionBottomDialog setContent(Bitmap location, Bitmap location2, Bitmap storage, Bitmap camera) {
        ((ImageView) findViewById(R.id.iv_permission_loc)).setImageBitmap(location);
        ((ImageView) findViewById(R.id.iv_permission_loc2)).setImageBitmap(location2);
        ((ImageView) findViewById(R.id.iv_permission_storage)).setImageBitmap(storage);
        ((ImageView) findViewById(R.id.iv_permission_camera)).setImageBitmap(camera);
        return this;
    }
}
