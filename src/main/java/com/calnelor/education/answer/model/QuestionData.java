/*
 * One multiple-choice question: option texts a to d, optional per-option images, the correct
 * option in answer, a sort key, user_answer and voice. It is Parcelable, so it can travel between
 * Android components inside an Intent or Bundle.
 */
package com.calnelor.education.answer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionData implements Parcelable {

    /**
     * id : 1
     * name : 问题
     * a : a答案
     * b : b答案
     * c : c答案
     * d : d答案
     * answer : 1
     * a_image : 1
     * b_image : 1
     * c_image : 1
     * d_image : 1
     * sort : 9999
     */


    public String id;
    public String name;
    public String a;
    public String b;
    public String c;
    public String d;
    /**
     * 答案正确标号
     */
    public int answer;
    public int sort;
    public String a_image;
    public String b_image;
    public String c_image;
    public String d_image;
    public int user_answer;
    public String voice;

    /**
     * Reads fields in exactly the order writeToParcel writes them; parcel values carry no names,
     * so reordering or adding a field in only one of the two methods shifts every later value.
     */
    protected QuestionData(Parcel in) {
        id = in.readString();
        name = in.readString();
        a = in.readString();
        b = in.readString();
        c = in.readString();
        d = in.readString();
        answer = in.readInt();
        sort = in.readInt();
        a_image = in.readString();
        b_image = in.readString();
        c_image = in.readString();
        d_image = in.readString();
        user_answer = in.readInt();
        voice = in.readString();
    }

    /**
     * Static CREATOR that the Parcel framework looks up to rebuild instances; newArray backs typed
     * arrays of this class.
     */
    public static final Creator<QuestionData> CREATOR = new Creator<QuestionData>() {
        @Override
        public QuestionData createFromParcel(Parcel in) {
            return new QuestionData(in);
        }

        @Override
        public QuestionData[] newArray(int size) {
            return new QuestionData[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be written here at the same position the Parcel constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeInt(answer);
        dest.writeInt(sort);
        dest.writeString(a_image);
        dest.writeString(b_image);
        dest.writeString(c_image);
        dest.writeString(d_image);
        dest.writeInt(user_answer);
        dest.writeString(voice);
    }
}
