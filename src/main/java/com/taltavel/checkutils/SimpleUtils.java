/*
 * Draws a view into an off-screen bitmap, and writes a bitmap into the shared image collection
 * through MediaStore.
 */
package com.taltavel.checkutils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.OutputStream;

public class SimpleUtils {

    /** 把(可滚动的)视图按给定高度整体画成图片 */
    public static Bitmap shotScrollView(View view, int height) {
        // Both sizes are floored at 1 because createBitmap rejects zero. RGB_565 has no alpha
        // channel, so the white fill gives a solid background.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, height), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Anything the view draws below height is cut off, so pass the full content height to
        // capture a whole scroll view.
        view.draw(canvas);
        return bitmap;
    }

    /** 保存到相册 */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // insert returns null when the entry can't be created, and that is reported as false.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Writes a JPEG at quality 90 and returns compress's own success flag. The MediaStore
            // entry is not removed if compress fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
