/*
 * Carries a full-image URL and a thumbnail URL across intents as a Parcelable; either string may
 * be null.
 */
package com.calnelor.showpicture.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture for the picture viewer: its full image and its thumbnail.
 */
public class ContentImg implements Parcelable {

    public String img_url;
    public String min_img_url;

    public ContentImg() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would swap the two URLs.
     */
    protected ContentImg(Parcel in) {
        img_url = in.readString();
        min_img_url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img_url);
        dest.writeString(min_img_url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the platform looks up to rebuild instances from a parcel.
     */
    public static final Creator<ContentImg> CREATOR = new Creator<ContentImg>() {
        @Override
        public ContentImg createFromParcel(Parcel in) {
            return new ContentImg(in);
        }

        @Override
        public ContentImg[] newArray(int size) {
            return new ContentImg[size];
        }
    };
}
