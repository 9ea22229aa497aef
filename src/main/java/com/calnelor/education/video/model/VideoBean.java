package com.calnelor.education.video.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a cover image with a video URL; time is the video's length in seconds (0 = unknown).
 * Parcelable, so a screen can hand it to the full-screen player.
 */
public class VideoBean implements Parcelable {
    public String cover;
    public String videoUrl;
    public long time;

    public VideoBean() {
    }

    protected VideoBean(Parcel in) {
        cover = in.readString();
        videoUrl = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeString(videoUrl);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
