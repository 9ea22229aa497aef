package com.calnelor.education.video.model;

/**
 * 视频小节数据
 */
public class SectionData {
    /**
     * List adapters compare status against TRY_TEST, while is_charge is tested against the literal
     * 0.
     */
    public static final int CHARGER = 1; //收费
    public static final int TRY_TEST = 0;//试听

    public String id;
    public String section_name;
    public String video_path;
    public String suggest;
    public int status;
    public int is_charge;
    public boolean is_buy;
    public int type; // 0 课程, 其余为 banner (VideoModuleActivity)
    public String goods_id;
    public String img_path;
    /**
     * Takes priority over status when the lists pick a style.
     */
    public boolean isSelected = false;
}
