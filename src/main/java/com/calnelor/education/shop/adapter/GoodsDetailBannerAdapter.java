/*
 * Shows banner images for goods details. Each URL is loaded through ImageLoader, resized to the
 * screen width, with a default image as placeholder. Every bind also logs the holder and position.
 */
package com.calnelor.education.shop.adapter;

import android.widget.ImageView;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.core.Logger;
import com.calnelor.baselib.core.AppGlobals;
import com.calnelor.education.R;
import com.calnelor.education.common.holder.GoodsDetailBannerHolder;

import java.util.List;

public class GoodsDetailBannerAdapter extends BaseAdapter<String, GoodsDetailBannerHolder> {

    public GoodsDetailBannerAdapter(List<String> data) {
        super(data);
    }

    private void loadImage(final ImageView iv, String url) {
        ImageLoader.loadImage(context, url+"?x-oss-process=image/resize,w_"+AppGlobals.screenWidth,iv,R.mipmap.default_2_1_bcg);
    }

    @Override
    public GoodsDetailBannerHolder createDelegate(int position) {
        return new GoodsDetailBannerHolder();
    }

    @Override
    public void bindViewHolder(GoodsDetailBannerHolder holder, String data, int position) {
        Logger.log("zhangsan", "holder = " + holder + ",position = " + position);
        loadImage(holder.imageView, data);
    }
}
