/*
 * Carries one course section's playback state between Android components as a Parcelable: strings
 * for the course, section, video lists and card deck, plus two ints for the current deck index and
 * the product video progress. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order, because a Parcel stores only values, not field names.
 */
package com.calnelor.education.osmo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OsmoModel implements Parcelable {
    public String id; //课程id
    public String section_id; // 小节 id
    public String video2_path; // 视频地址 /产品视频顺序 , "id_product_school_course_section":节id "id":海报id "iid":录制视频id
    public String draw_list; // "id_product_school_course_section": 节id "idlist":[ 所有牌库id ] "id":当前牌库id "list":序列
    public int draw_index; //当前牌库下标

    // 教学视频 地址，从第几秒开始12s 34s ，”start_time“开始时间，”end_time“结束时间点，”commands“执行顺序
    // "id_product_school_course_section":节id "list":所有视频 "id":播放视频id "path":视频路径 "start_time":开始时间 "commands":指令 "end_time":结束时间
    public String teach_video_path;
    public String product_path;// 产品视频地址
    public int product_index_path;// 视频 进度

    /**
     * Reads fields in exactly the order writeToParcel writes them; any new field has to go in at
     * the same position in both methods, or later values are read into the wrong fields.
     */
    protected OsmoModel(Parcel in) {
        id = in.readString();
        section_id = in.readString();
        video2_path = in.readString();
        draw_list = in.readString();
        draw_index = in.readInt();
        teach_video_path = in.readString();
        product_path = in.readString();
        product_index_path = in.readInt();
    }
    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel; newArray returns an
     * array whose entries are all null.
     */
    public static final Creator<OsmoModel> CREATOR = new Creator<OsmoModel>() {
        @Override
        public OsmoModel createFromParcel(Parcel in) {
            return new OsmoModel(in);
        }

        @Override
        public OsmoModel[] newArray(int size) {
            return new OsmoModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(section_id);
        dest.writeString(video2_path);
        dest.writeString(draw_list);
        dest.writeInt(draw_index);
        dest.writeString(teach_video_path);
        dest.writeString(product_path);
        dest.writeInt(product_index_path);
    }
}
