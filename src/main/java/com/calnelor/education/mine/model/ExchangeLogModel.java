/*
 * Wraps a response list of exchange log entries. Each entry names its exchange, creation time,
 * page and image path, and holds its cards as a list of strings plus an int is_got_coupon.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class ExchangeLogModel extends BaseModel {

    public List<ExchangeLogData> data;

    public static class ExchangeLogData {

        public String id;
        public String exchange_id;
        public String img_path;
        public String page;
        public String created_at;
        public List<String> cards;
        public int is_got_coupon;
        public String name;

    }


}
