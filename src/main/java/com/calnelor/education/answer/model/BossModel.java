/*
 * Response holder for the boss list: data carries rest_num and a list of BossData entries.
 */
package com.calnelor.education.answer.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class BossModel extends BaseModel {

    public BossListData data;

    public static class BossListData {
        public int rest_num;
        public List<BossData> list;
    }

}
