/*
 * Holds one picture's local path, upload status, progress, resulting URL and size, and turns the
 * upload result into JSON in two shapes.
 */
package com.calnelor.education.oss;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoModel {
    public String srcDir;
    public String data;
    public int status;
    public int progress;
    public String photoUrl;
    public int width;
    public int height;

    @Override
    public String toString() {
        return "PhotoModel{" +
                "srcDir='" + srcDir + '\'' +
                ", data='" + data + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                ", photoUrl='" + photoUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * Compact form with keys w, h and url; it returns null, not an empty object, when photoUrl is
     * null or empty.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(photoUrl)) {
                return null;
            }
            // putOpt skips null values, but width and height are ints and are always written.
            jsonObject.putOpt("w", width);
            jsonObject.putOpt("h", height);
            jsonObject.putOpt("url", photoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fuller form that adds srcDir and status under long key names, with the same null rule for
     * photoUrl.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(photoUrl)) {
                return null;
            }
            jsonObject.putOpt("width", width);
            jsonObject.putOpt("height", height);
            jsonObject.putOpt("photoUrl", photoUrl);
            // A null srcDir is left out by putOpt rather than written as JSON null.
            jsonObject.putOpt("srcDir", srcDir);
            jsonObject.putOpt("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
