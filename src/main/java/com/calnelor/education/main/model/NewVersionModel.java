/*
 * Gson-mapped description of an app version under the JSON key "data": its name, explanation, an
 * int upgrade flag, size and download URL. filesize has no annotation, so Gson maps it by its
 * field name.
 */
package com.calnelor.education.main.model;

import com.google.gson.annotations.SerializedName;
import com.calnelor.baselib.model.BaseModel;

import java.io.Serializable;

public class NewVersionModel extends BaseModel {
    @SerializedName("data") public NewVersionBean newVersion;
    public static class NewVersionBean implements Serializable {
        @SerializedName("version_no") public String versionName;
        @SerializedName("explain") public String versionContent;
        @SerializedName("upgrade") public int mustUpgrade;
        public long filesize;
        @SerializedName("download_url") public String downloadUrl;
    }
}
