/*
 * Response holder for one boss's quiz: data pairs the BossData with its list of QuestionData
 * entries.
 */
package com.calnelor.education.answer.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.ArrayList;

public class BossQuestionModel extends BaseModel {

    public BossQuestData data;

    public static class BossQuestData {
        public ArrayList<QuestionData> list;
        public BossData boss;
    }
}
