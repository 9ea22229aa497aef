/*
 * Response model whose data holds one market entry: an int jump type, a goods id, an image path
 * and a link URL, as public fields.
 */
package com.calnelor.education.study.model;

import com.calnelor.baselib.model.BaseModel;

public class MarketModel extends BaseModel {
    public MarketData data;

    public static class MarketData {
        /**
         * 跳转类型
         */
        public int type;
        /**
         * 商品Id
         */
        public String goods_id;
        /**
         * 图片地址
         */
        public String img_path;
        /**
         * 跳转地址
         */
        public String link_url;
    }

}
