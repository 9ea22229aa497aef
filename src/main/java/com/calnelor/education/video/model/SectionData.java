/*
 * Describes one video section: its name, paths, charge and purchase flags, playback status and
 * selection. The section adapters read it, and it can be passed between screens as a Parcelable.
 * Only id, section_name, video_path, img_path, is_charge, is_buy and draw cross a parcel. The
 * other fields come back at their defaults: status and type 0, suggest and goods_id null,
 * isSelected false.
 */
package com.calnelor.education.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calnelor.education.osmo.model.OsmoModel;

/**
 * 视频小节数据
 */
public class SectionData implements Parcelable {
    public static final int CHARGER = 1; //收费
    public static final int TRY_TEST = 0;//试听

    public String id;
    public String section_name;
    public String video_path;
    public String suggest;
    /**
     * The adapters use 2 for the playing style and TRY_TEST for the locked style.
     */
    public int status;
    /**
     * The adapters show the play icon only when this is 0.
     */
    public int is_charge;
    public boolean is_buy;
    public int type; // 0 课程, 其余为 banner (VideoModuleActivity)
    public String goods_id;
    public String img_path;
    /**
     * Both adapters check this before status, so a selected section always gets the selected
     * style.
     */
    public boolean isSelected = false;
    /** The draw lesson's files, for osmo sections. */
    public OsmoModel draw;

    public SectionData() {
    }

    /** Carries the fields the osmo screens read from one to the next. */
    protected SectionData(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Changing one side without the other
        // shifts every later field.
        id = in.readString();
        section_name = in.readString();
        video_path = in.readString();
        img_path = in.readString();
        is_charge = in.readInt();
        // is_buy travels as an int. It is written as 1 or 0, and any non-zero value reads back as
        // true.
        is_buy = in.readInt() != 0;
        draw = in.readParcelable(OsmoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(section_name);
        dest.writeString(video_path);
        dest.writeString(img_path);
        dest.writeInt(is_charge);
        dest.writeInt(is_buy ? 1 : 0);
        // draw may be null. writeParcelable and readParcelable carry a null through.
        dest.writeParcelable(draw, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SectionData> CREATOR = new Creator<SectionData>() {
        @Override
        public SectionData createFromParcel(Parcel in) {
            return new SectionData(in);
        }

        @Override
        public SectionData[] newArray(int size) {
            return new SectionData[size];
        }
    };
}
