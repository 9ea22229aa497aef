/*
 * Card record that can travel through an Android Parcel: writeToParcel writes nine fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.calnelor.education.mine.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardsData implements Parcelable {
    public String img_path;
    public String name;
    public String explain;
    public String id;
    public String audio_path;
    public String label;
    public int type;
    public int rare;
    public String num;

    /**
     * Reads must follow writeToParcel field for field; adding or reordering a field in only one of
     * the two shifts every later value.
     */
    protected CardsData(Parcel in) {
        img_path = in.readString();
        name = in.readString();
        explain = in.readString();
        id = in.readString();
        audio_path = in.readString();
        label = in.readString();
        type = in.readInt();
        rare = in.readInt();
        num = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img_path);
        dest.writeString(name);
        dest.writeString(explain);
        dest.writeString(id);
        dest.writeString(audio_path);
        dest.writeString(label);
        dest.writeInt(type);
        dest.writeInt(rare);
        dest.writeString(num);
    }

    /**
     * Android calls this to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<CardsData> CREATOR = new Creator<CardsData>() {
        @Override
        public CardsData createFromParcel(Parcel in) {
            return new CardsData(in);
        }

        @Override
        public CardsData[] newArray(int size) {
            return new CardsData[size];
        }
    };
}
