/*
 * Response holder for an answer submission; the nested data's public fields mirror the JSON keys
 * shown in the sample.
 */
package com.calnelor.education.answer.model;

import com.calnelor.baselib.model.BaseModel;

public class AnswerQuestionModel extends BaseModel {

    /**
     * status : 1
     * msg : 验证成功
     * data : {"rest_num":5,"total_count":10,"cron":3,"next_boss_id":2,"next_boss_status":0}
     */

    public AnswerQuestionData data;

    /**
     * Beyond the sample's keys it also carries rate, plus its own status and msg for the answer
     * check itself; next_boss_id is a String even though the sample value is numeric.
     */
    public static class AnswerQuestionData {
        /**
         * 剩余闯关次数
         */
        public int rest_num;
        /**
         * 答题总数
         */
        public int total_count;
        /**
         * boss排名
         */
        public int cron;
        /**
         * boss 通关进度
         */
        public String rate;
        /**
         * 下一个boss id
         */
        public String next_boss_id;
        /**
         * 下一个boss状态:0未打开,1已打开,2已通关
         */
        public int next_boss_status;
        /**
         * 0答案错误；1答案正确
         */
        public int status;
        /**
         * 答案错误提示词
         */
        public String msg;
    }
}
