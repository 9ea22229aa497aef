/*
 * Response whose data holds a type, an order number, is_buy and a QrCode whose wx and ali strings
 * ScanCodeDialog decodes into images.
 */
package com.calnelor.education.shop.model;

import com.calnelor.baselib.model.BaseModel;

public class ScanCodePayModel extends BaseModel {
    public DataBean data;


    public static class DataBean extends BaseOrderPayDataBean {
        public String type;
        public QrCode qrcode;
        public String order_no;
    }

    public static class QrCode {
        public String wx;
        public String ali;
    }
}
