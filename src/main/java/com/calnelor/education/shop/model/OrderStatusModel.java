/*
 * BaseModel subclass whose data carries a single integer order status.
 */
package com.calnelor.education.shop.model;

import com.calnelor.baselib.model.BaseModel;

public class OrderStatusModel extends BaseModel {
    public DataBean data;

    public static class DataBean {
        public int status;
    }
}
