/*
 * Response model for a single activity pop-up. data.list holds one ActivesDialogItemData object,
 * not a collection. That object carries an id, the activity id, a media type code, an image path
 * and a link url.
 */
package com.calnelor.education.main.model;

import com.calnelor.baselib.model.BaseModel;

public class ActivesDialogModel extends BaseModel {

    public ActivesDialogData data;

    public class ActivesDialogData {
        public ActivesDialogItemData list;
    }

    public class ActivesDialogItemData {
        public String id;
        public int activity_id;
        public int type;// 活动图片类型：1-jpg ；2- mp4
        public String img_path;// 活动图片
        public String url;
    }

}
