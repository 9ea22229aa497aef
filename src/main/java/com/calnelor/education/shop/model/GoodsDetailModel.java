/*
 * Response wrapper for one goods item. Its DataBean holds the texts, prices as strings, purchase
 * state, an optional BoxBean of SKUs, header images and video, and stock and pre-sale counters.
 * Because prices stay strings, callers format or parse them themselves, as BoxView does when it
 * prefixes the price.
 */
package com.calnelor.education.shop.model;

import com.calnelor.baselib.model.BaseModel;
import com.calnelor.education.study.model.WXConfig;

import java.util.List;

public class GoodsDetailModel extends BaseModel {

    public DataBean data;

    public static class DataBean {
        public String goods_id;
        public String goods_name;
        public String goods_subtitle;
        public String price;
        public String reduce_amount;//优惠券抵扣金额
        public String original_price;
        public String exchange_id;
        public List<String> contents;
        public int order_num;
        public WXConfig wo_long_mp;
        public boolean is_buy;
        public BoxBean box;
        public String teacher_wx;
        public long timestamps;

        // 视频
        public List<String> new_head_images;
        public String new_head_video;
        public String new_head_video_image;
        public String curriculum_id; // 所属训练营
        public int stock_num; // 库存
        public int pre_sale_stock_num; // 预售库存
        public int pre_sale; // 是否是预售
        public String pre_sale_delivery_time; // 预售商品发货时间

    }
}
