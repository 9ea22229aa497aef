/*
 * BaseModel subclass whose data holds a payment type, an order number, is_buy and a
 * WechatOrderPayBean of appid, partnerid, prepayid, package, noncestr, timestamp and sign strings.
 */
package com.calnelor.education.shop.model;

import com.google.gson.annotations.SerializedName;
import com.calnelor.baselib.model.BaseModel;

public class WechatOrderPayModel extends BaseModel {
    public DataBean data;

    public static class WechatOrderPayBean {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * "package" is a Java keyword, so that JSON key is mapped onto packageX.
         */
        @SerializedName("package")
        public String packageX;
        public String noncestr;
        public String timestamp;
        public String sign;
    }

    public static class DataBean extends BaseOrderPayDataBean {
        public String type;
        public WechatOrderPayBean info;
        public String order_no;
    }
}
