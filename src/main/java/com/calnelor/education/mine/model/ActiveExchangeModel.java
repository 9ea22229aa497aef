/*
 * Wraps a response listing exchange activities. Each entry carries its counts and stock as
 * strings, start and end times, a boolean is_exchange, an int status and a condition_cards list of
 * CardsData.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class ActiveExchangeModel extends BaseModel {

    public List<ActiveExchangeData> data;

    public static class ActiveExchangeData {
        public String id;
        public String name;
        public String app_id;
        public String img_path;
        public String explain;
        public String app_path;
        public String exchange_num;
        public String stock_num;
        public String total_stock;
        public boolean is_exchange;
        public String start_at;
        public String end_at;
        public int status;
        public List<CardsData> condition_cards;
    }
}
