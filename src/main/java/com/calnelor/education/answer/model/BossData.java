package com.calnelor.education.answer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel values are read back by position. writeToParcel and the Parcel constructor must keep the
 * same field order and the same types.
 */
public class BossData implements Parcelable {

    /**
     * id : 3 id
     * curriculum_id : 1 课程模块id
     * module_id:4所属筛选栏目id
     * name : 雷电将军 名称
     * cron : 3 排名
     * image : 照片
     * total_blood : 3 总答错次数(血量)
     * err_num : 0 已答错次数
     * question_count : 5 总题目
     * success_num : 7 击败率
     * grey_bg_status : 1 是否是灰色背景 0 不是 1是 (是否三次全错)
     * refresh_image  : 0 强制刷新图片 0 不刷新图片 1刷新图片
     * boss_status : 0 1未开始 2已通关
     */


    /**
     * id : 1  老板id
     */
    public String id;
    /**
     * curriculum_id : 3 课程模块id
     */
    public String curriculum_id;
    /**
     * module_id:4所属筛选栏目id
     */
    public String module_id;
    /**
     * name : 名称
     */
    public String name;
    /**
     * cron : 1  排名
     */
    public String cron;
    /**
     * image : 图片
     */
    public String image;
    /**
     * total_blood : 3 总答错次数（血量）
     */
    public int total_blood;
    /**
     * err_num : 0  已答错次数
     */
    public int err_num;
    /**
     * question_count : 3 总题目数
     */
    public int question_count;
    /**
     * success_num : 击败率
     */
    public String success_num;
    /**
     * boss_status : 0 1未开始 2已通关
     */
    public int boss_status;

    /**
     * grey_bg_status : 0 是否是灰色背景 0 不是 1是
     */
    public int grey_bg_status;
    /**
     * refresh_image   0 强制刷新图片 0 不刷新图片 1刷新图片
     */
    public int refresh_image;

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both.
     */
    protected BossData(Parcel in) {
        id = in.readString();
        curriculum_id = in.readString();
        module_id = in.readString();
        name = in.readString();
        cron = in.readString();
        image = in.readString();
        // Ints and strings interleave here. Swapping a readInt with a readString shifts every
        // later field.
        total_blood = in.readInt();
        err_num = in.readInt();
        question_count = in.readInt();
        success_num = in.readString();
        boss_status = in.readInt();
        grey_bg_status = in.readInt();
        refresh_image = in.readInt();
    }

    /**
     * Parcelable requires this public static field named CREATOR.
     */
    public static final Creator<BossData> CREATOR = new Creator<BossData>() {
        @Override
        public BossData createFromParcel(Parcel in) {
            return new BossData(in);
        }

        @Override
        public BossData[] newArray(int size) {
            return new BossData[size];
        }
    };

    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the Parcel constructor, including int and string positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(curriculum_id);
        dest.writeString(module_id);
        dest.writeString(name);
        dest.writeString(cron);
        dest.writeString(image);
        dest.writeInt(total_blood);
        dest.writeInt(err_num);
        dest.writeInt(question_count);
        dest.writeString(success_num);
        dest.writeInt(boss_status);
        dest.writeInt(grey_bg_status);
        dest.writeInt(refresh_image);
    }
}
