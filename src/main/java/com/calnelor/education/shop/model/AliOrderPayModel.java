/*
 * BaseModel subclass whose data carries a payment type, an info string, an order number and the
 * inherited is_buy flag.
 */
package com.calnelor.education.shop.model;

import com.calnelor.baselib.model.BaseModel;

public class AliOrderPayModel extends BaseModel {
    public DataBean data;


    public static class DataBean extends BaseOrderPayDataBean {
        public String type;
        public String info;
        public String order_no;
    }
}
