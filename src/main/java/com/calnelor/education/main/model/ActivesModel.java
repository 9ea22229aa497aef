/*
 * Response model for the activity list. ActivesActivity checks code, data and data.list before
 * showing anything, and ActivesAdapter reads each item's cover, title, end date, activity_status
 * and user_status to draw a card.
 */
package com.calnelor.education.main.model;

import com.calnelor.baselib.model.BaseModel;

import java.util.List;

public class ActivesModel extends BaseModel {

    public ActivesData data;

    public class ActivesData {
        public List<ActivesItemData> list;
    }

    /**
     * end_day is kept as a string and formatted only at display time by DateUtils.formatDotDate.
     */
    public class ActivesItemData {
        // 活动id
        public String id;
        // 活动封面
        public String img_path;
        // 活动名称
        public String title;
        // 活动截止日期
        public String end_day;
        // 活动状态：1 进行中  ；2 已结束
        public int activity_status;
        // 活动链接
        public String url;
        /**
         * - 1：未参加
         * 1：未付款
         * 2：已付款
         * 3：已申请退款
         */
        public int user_status;
    }

}
