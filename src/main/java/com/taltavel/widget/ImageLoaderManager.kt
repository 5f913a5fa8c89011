/*
 * Loads a URL's image into an ImageView with Glide; options are added only when asked for, and the
 * URL goes through AppConfig.fileUrl first.
 */
package com.taltavel.widget

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.taltavel.net.AppConfig

/**
 * 加载网络图片，可带占位图和圆角(px)
 */
object ImageLoaderManager {

    fun loadImage(context: Context, imageView: ImageView, url: String, placeholder: Int, radius: Int) {
        var options = RequestOptions()
        // A resource id of 0 means no placeholder; any other id shows while loading and again on
        // failure.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder)
        }
        // Radius is in pixels; 0 or less leaves corners square.
        if (radius > 0) {
            options = options.transform(RoundedCorners(radius))
        }
        Glide.with(context).load(AppConfig.fileUrl(url)).apply(options).into(imageView)
    }
}
