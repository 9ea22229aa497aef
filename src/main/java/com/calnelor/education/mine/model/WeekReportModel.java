/*
 * Wraps a weekly report response: study log entries with an int type and minutes as a string, an
 * answer count that starts at 0, and cards grouped into three CardsData lists.
 */
package com.calnelor.education.mine.model;

import com.google.gson.annotations.JsonAdapter;
import com.calnelor.baselib.model.BaseModel;
import com.calnelor.baselib.present.GsonHelper;

import java.util.List;

public class WeekReportModel extends BaseModel {

    public WeekReportData data;

    public static class WeekReportData {
        public List<StudyLog> study_log;
        public int answer_num = 0;
        /**
         * Gson parses cards through GsonHelper.DefaultAdapter instead of by reflection.
         */
        @JsonAdapter(GsonHelper.DefaultAdapter.class)
        public Cards cards;
    }

    public static class StudyLog{
        public int type;
        public String minute;
    }

    public static class Cards {
        public List<CardsData> person;
        public List<CardsData> science;
        public List<CardsData> knowledge;

    }

}
