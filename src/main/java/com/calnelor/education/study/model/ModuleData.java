/*
 * Holds one study module's fields: type decides whether progress is shown, and style picks the
 * card size in StudyListAdapter.
 */
package com.calnelor.education.study.model;

public class ModuleData {
    public static final int STUDY_TYPE_COURSE = 1;
    public static final int STUDY_TYPE_VIDEO = 2;

    public String app_id;
    public String app_path;
    public int sort;
    public String icon;
    public String id;
    public String goods_id;
    public String module_name;
    public String num;
    public int type; // 对应上面常量，为这两种时展示学习进度

    public int style; // 1 为大卡片，其余为小卡片

    public String book_name;
    public String book_img;
    public String curriculum_id;

    /**
     * Read for the index/total progress text only when type is course or video.
     */
    public StudyInfo study_info;

    public static class StudyInfo {
        public String total;
        public String index;
    }


}
