package com.calnelor.education.shop.adapter;

import android.widget.ImageView;

import com.calnelor.baselib.adapter.BaseAdapter;
import com.calnelor.baselib.image.ImageLoader;
import com.calnelor.baselib.util.LogUtils;
import com.calnelor.baselib.util.ScreenUtil;
import com.calnelor.education.R;
import com.calnelor.education.common.holder.GoodsDetailBannerHolder;

import java.util.List;

public class GoodsDetailBannerAdapter extends BaseAdapter<String, GoodsDetailBannerHolder> {

    public GoodsDetailBannerAdapter(List<String> data) {
        super(data);
    }

    private void loadImage(final ImageView iv, String url) {
        // Same screen-width resize as the description images; the URL must have no query string of
        // its own, since the parameter is appended with "?".
        ImageLoader.load(context, url+"?x-oss-process=image/resize,w_"+ScreenUtil.screenWidth,iv,R.mipmap.default_2_1_bcg);
    }

    @Override
    public GoodsDetailBannerHolder createHolder(int position) {
        return new GoodsDetailBannerHolder();
    }

    @Override
    public void bindHolder(GoodsDetailBannerHolder holder, String data, int position) {
        LogUtils.log("zhangsan", "holder = " + holder + ",position = " + position);
        loadImage(holder.imageView, data);
    }
}
