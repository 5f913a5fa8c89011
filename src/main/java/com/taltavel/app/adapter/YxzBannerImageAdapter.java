/*
 * Loads each banner entry's image into its holder with Glide, passing the stored imgUrl through
 * AppConfig.fileUrl to get the address it fetches.
 */
package com.taltavel.app.adapter;

import com.bumptech.glide.Glide;
import com.taltavel.app.model.YxzBannerModel;
import com.taltavel.net.AppConfig;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * 广告图
 */
public class YxzBannerImageAdapter extends BannerImageAdapter<YxzBannerModel> {

    public YxzBannerImageAdapter(List<YxzBannerModel> items) {
        super(items);
    }

    @Override
    public void onBindView(BannerImageHolder holder, YxzBannerModel item, int position, int size) {
        // Glide.with(view) ties the load to the view's lifecycle.
        Glide.with(holder.imageView).load(AppConfig.fileUrl(item.imgUrl)).into(holder.imageView);
    }
}
