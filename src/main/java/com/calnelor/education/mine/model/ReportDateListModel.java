/*
 * Wraps a response list of report periods. Each period is a start and end string plus an is_select
 * flag that starts false on every new ReportDate.
 */
package com.calnelor.education.mine.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class ReportDateListModel extends BaseModel {

    public List<ReportDate> data;

    public static class ReportDate {
        public String start_at;
        public String end_at;
        public boolean is_select = false;
    }

}
